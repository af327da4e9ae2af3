/*
 * Declares an order item type that has no fields or methods.
 */
package com.example.zin.owal_dano_mobile.common;

public class OrderItem {

}
