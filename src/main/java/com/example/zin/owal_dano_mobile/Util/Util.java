/*
 * Stateless helpers shared by the screens: text formatting for slip numbers and amounts, a
 * menu-to-type code mapping, a one-button notice dialog and reading the installed app's version
 * name.
 */
package com.example.zin.owal_dano_mobile.Util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.example.zin.owal_dano_mobile.R;

import java.text.DecimalFormat;

public class Util {

    // 전표번호 표시 형식 (숫자만, 4자리)
    public static String createNumber(String number) {
        try {
            // Parsing and reformatting strips spaces and pads to at least four digits: "12" gives
            // "0012", " 7 " gives "0007", "12345" stays "12345", "-5" gives "-005". number must
            // not be null, since only NumberFormatException is caught.
            return String.format("%04d", Integer.parseInt(number.trim()));
        } catch (NumberFormatException e) {
            // Text that isn't an int comes back exactly as given.
            return number;
        }
    }

    // 천 단위 구분 기호 (4500 -> 4,500)
    public static String setAddMoneyDot(String money) {
        try {
            // Only whole numbers within long range are grouped: "4500" gives "4,500", "-1234567"
            // gives "-1,234,567", while "12.5" or "" come back unchanged. The separator follows
            // the default locale's symbols.
            return new DecimalFormat("#,##0").format(Long.parseLong(money.trim()));
        } catch (NumberFormatException e) {
            return money;
        }
    }

    // 메뉴, 하위 메뉴 -> TOTAL_DATA 의 pur_type
    public static String returnMenuCode(String selectMenu, String subMenu) {
        // Traced: ("0","1") gives "1", ("0","2") gives "0", ("2","1") gives "4"; subMenu is read
        // only for menus 0 and 2.
        if (selectMenu.equals("0")) return subMenu.equals("1") ? "1" : "0"; // 매입, 반품
        if (selectMenu.equals("1")) return "2"; // 재고
        if (selectMenu.equals("2")) return subMenu.equals("1") ? "4" : "3"; // 발주
        if (selectMenu.equals("4")) return "5"; // 입고
        if (selectMenu.equals("5")) return "6"; // 출고
        // Any other menu, such as "3", passes through as its own code.
        return selectMenu;
    }

    // 알림 창. finish: 확인 후 화면 닫기, cancelable: 뒤로 가기로 닫기
    public static void commonAlert(final Context context, String message, final boolean finish, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.notice));
        builder.setMessage(message);
        builder.setCancelable(cancelable);
        builder.setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The finish flag takes effect only when the context is an Activity; otherwise the
                // dialog just closes.
                if (finish && context instanceof android.app.Activity) {
                    ((android.app.Activity) context).finish();
                }
            }
        });
        builder.show();
    }

    // 설치된 앱 버전 (서버 버전과 비교)
    public static String getServerVersion(Context context) {
        try {
            // Reads versionName of the installed package; flag 0 asks for no extra package
            // details.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
