/*
 * Holds a starting position, a length and a PartialDataAction for partial data, stored exactly as
 * passed with no range or null checks.
 */
package pelvatia.kdc.sdk;

import pelvatia.kdc.sdk.KDCConstants.PartialDataAction;

class KDCPartialDataOptions {
	int _startingPosition;
	int _length;
	PartialDataAction _dataAction;
	
	/**
	 * Both int values can be changed later through the setters.
	 */
	public KDCPartialDataOptions(int startingPosition, int length, PartialDataAction dataAction)
	{
		_startingPosition = startingPosition;
		_length = length;
		_dataAction = dataAction;
	}

	public int GetStartingPosition() {
		return _startingPosition;
	}

	public void SetStartingPosition(int _startingPosition) {
		this._startingPosition = _startingPosition;
	}

	public int GetLength() {
		return _length;
	}

	public void SetLength(int _length) {
		this._length = _length;
	}

	public PartialDataAction GetDataAction() {
		return _dataAction;
	}

	public void SetDataAction(PartialDataAction _dataAction) {
		this._dataAction = _dataAction;
	}

	@Override
	public String toString(){
		// Joins all three settings into one line, for example "Data Action: X Start position: 2
		// Length: 5".
		return "Data Action: " + _dataAction + " Start position: " + _startingPosition + " Length: " + _length;
	}
}
