/*
 * Keeps a track-selection mask for the card reader in the last byte of an array, one bit per
 * MSRTrack, with each bit produced by KDCConverter.MakeByteFromBitNumber from the track's ordinal.
 * Enable and Disable change that bit in place, IsEnabled tests it, and the list methods walk
 * MSRTrack.values() in order.
 */
package pelvatia.kdc.sdk;

import java.util.ArrayList;

import pelvatia.kdc.sdk.KDCConstants.MSRTrack;

class KDCMSRTrack { 
		
	private byte[] _tracks;
			
	public KDCMSRTrack(byte[] tracks) {
		// A null or empty array becomes one zero byte, so every track starts disabled and the
		// last-byte index is always valid.
		if (tracks == null || tracks.length < 1) // If tracks data incorrect
			this._tracks = new byte[] { 0x00 }; // disable all track data
		else
			this._tracks = tracks;

	}
			
	public void EnableAll() {
		for (MSRTrack track : MSRTrack.values()) {
			Enable(track);
		}
	}
	
	public void DisableAll() {
		for (MSRTrack track : MSRTrack.values()) {
			Disable(track);
		}
	}
			
	/**
	 * Lists every MSRTrack whether or not it is enabled.
	 */
	public ArrayList<MSRTrack> GetAvailableTracks() {
		ArrayList<MSRTrack> availableTracks = new ArrayList<MSRTrack>();
		for (MSRTrack track : MSRTrack.values()) {
			availableTracks.add(track);
		}
		return availableTracks;
	}
	
	public ArrayList<MSRTrack> GetSelectedTracks() {
		ArrayList<MSRTrack> selectedTracks = new ArrayList<MSRTrack>();
		for (MSRTrack track : MSRTrack.values()) {
			if (IsEnabled(track)) {
				selectedTracks.add(track);
			}
		}
		return selectedTracks;
	}
			
	public boolean IsEnabled(MSRTrack track) {
		return (KDCConverter.MakeByteFromBitNumber(track.ordinal()) & _tracks[_tracks.length - 1]) > 0 ? true : false;
	}
			
	public boolean IsTrack1Enabled() {
		return IsEnabled(MSRTrack.TRACK1);
	}
	
	public boolean IsTrack2Enabled() {
		return IsEnabled(MSRTrack.TRACK2);
	}
	
	public boolean IsTrack3Enabled() {
		return IsEnabled(MSRTrack.TRACK3);
	}
	
	public void Disable(MSRTrack track) {
		Enable(track, false);
	}
	
	public void Enable(MSRTrack track) {
		Enable(track, true);
	}
	
	public void Enable(MSRTrack track, boolean enable) {
		if (enable) {
			_tracks[_tracks.length - 1] |= KDCConverter.MakeByteFromBitNumber(track
					.ordinal());
		} else {
			// Clears only this track's bit and leaves the others as they are.
			_tracks[_tracks.length - 1] &= ~KDCConverter .MakeByteFromBitNumber(track.ordinal());
		}
	}
	
	public byte[] GetTracks() {
		return _tracks;
	}
	
	/**
	 * Stored as given without the constructor's check, so the array must be non-null and non-empty
	 * before the next bit access.
	 */
	public void SetTracks(byte[] tracks) {
		this._tracks = tracks;
	}

};
