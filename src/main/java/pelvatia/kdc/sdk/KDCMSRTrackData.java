package pelvatia.kdc.sdk;

import pelvatia.kdc.sdk.KDCConstants.MSRTrack;
import pelvatia.kdc.sdk.KDCConstants.MSRTrackSeparator;

/**
 * Same last-byte track bits as KDCMSRTrack, plus a separator choice and the raw reading.
 */
@SuppressWarnings("unused")
class KDCMSRTrackData {

	private byte[] _tracks;
	private MSRTrackSeparator _trackSeparator;
	private byte[] _rawData;

	/**
	 * @param tracks track data; the last byte holds the track bits
	 */
	public KDCMSRTrackData(byte[] tracks) {
		this(tracks, MSRTrackSeparator.NONE);
	}

	public KDCMSRTrackData(byte[] tracks, MSRTrackSeparator trackSeparator) {
		// Raw data defaults to an empty array rather than null.
		this(tracks, trackSeparator, new byte[0]);
	}

	public KDCMSRTrackData(byte[] tracks, MSRTrackSeparator trackSeparator, byte[] rawData) {
		if (tracks == null || tracks.length < 1) // If tracks data incorrect
			this._tracks = new byte[]{0x00}; // disable all track data
		else
			this._tracks = tracks;

		this._trackSeparator = trackSeparator;

		this._rawData = rawData;
	}

	public boolean IsTrack(MSRTrack track) {
		// Bit is the track ordinal within the last byte of _tracks.
		return (KDCConverter.MakeByteFromBitNumber(track.ordinal()) & _tracks[_tracks.length - 1]) > 0 ? true : false;
	}

	public boolean IsTrack1() {
		return IsTrack(MSRTrack.TRACK1);
	}

	public boolean IsTrack2() {
		return IsTrack(MSRTrack.TRACK2);
	}

	public boolean IsTrack3() {
		return IsTrack(MSRTrack.TRACK3);
	}

	public void Disable(MSRTrack track) {
		Enable(track, false);
	}

	public void Enable(MSRTrack track) {
		Enable(track, true);
	}

	/**
	 * Changes the stored array directly, so a caller holding the same array sees the change.
	 */
	public void Enable(MSRTrack track, boolean enable) {
		if (enable) {
			_tracks[_tracks.length - 1] |= KDCConverter.MakeByteFromBitNumber(track
					.ordinal());
		}
		else{
			_tracks[_tracks.length - 1] &= ~KDCConverter.MakeByteFromBitNumber
					(track.ordinal());
		}
	}

	public byte[] GetTracks() {
		return _tracks;
	}

	/**
	 * Sets tracks
	 *
	 * @param tracks track data
	 */
	public void SetTracks(byte[] tracks) {
		this._tracks = tracks;
	}

	/**
	 * Return track separator.
	 *
	 * @return track separator
	 */
	public MSRTrackSeparator GetTrackSeparator() {
		return _trackSeparator;
	}

	/**
	 * Sets track separator.
	 *
	 * @param trackSeparator track separator
	 */
	public void SetTrackSeparator(MSRTrackSeparator trackSeparator) {
		this._trackSeparator = trackSeparator;

	}

	/**
	 * Sets raw data.
	 * @param rawData raw data
	 */
	public void SetRawData(byte[] rawData) {
		this._rawData = rawData;
	}

	/**
	 * The argument is ignored; the stored raw data is returned.
	 */
	public byte[] GetRawData(byte[] rawData) {
		return _rawData;
	}

};
