/*
 * Maps each enum constant's ordinal to a fixed 1-based case number for PlayOrder, PlaylistStatus,
 * PlayerState and RepeatMode. A switch can then branch on these numbers whatever order the
 * constants are declared in. Each store sits in its own try block, so a missing constant leaves
 * only its slot at 0.
 */
package com.teldelor.cheb.bilal;

final class EnumSwitchMaps
{
	/**
	 * Sized from values().length, so every ordinal has a slot; slots for constants not listed stay
	 * 0, which matches no case number.
	 */
	static final int[] iArray$com$teldelor$cheb$bilal$PlayOrder = new int[PlayOrder.values().length];
	static final int[] iArray$com$teldelor$cheb$bilal$PlaylistStatus;
	static final int[] iArray$com$teldelor$cheb$bilal$PlayerState;
	static final int[] iArray$com$teldelor$cheb$bilal$RepeatMode;
	/**
	 * A NoSuchFieldError from one constant skips only that store, and the remaining entries are
	 * still filled.
	 */
	static 
	{
		try
		{
			// Example: if SEQUENTIAL had ordinal 1, slot 1 would hold 1, so a lookup on SEQUENTIAL
			// gives case 1 regardless of declaration order.
			iArray$com$teldelor$cheb$bilal$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		}
		catch (NoSuchFieldError nosuchfielderror) {}
		try
		{
			iArray$com$teldelor$cheb$bilal$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
		}
		catch (NoSuchFieldError nosuchfielderror) {}

		// Three error statuses get cases 1 to 3; any other PlaylistStatus constant maps to 0.
		iArray$com$teldelor$cheb$bilal$PlaylistStatus = new int[PlaylistStatus.values().length];
		try
		{
			iArray$com$teldelor$cheb$bilal$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch (NoSuchFieldError nosuchfielderror) {}
		try
		{
			iArray$com$teldelor$cheb$bilal$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch (NoSuchFieldError nosuchfielderror) {}
		try
		{
			iArray$com$teldelor$cheb$bilal$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (NoSuchFieldError nosuchfielderror) {}

		// PlayerState uses capitalized constant names; the four states map to cases 1 to 4 in the
		// order Preparing, Stopped, Playing, Paused.
		iArray$com$teldelor$cheb$bilal$PlayerState = new int[PlayerState.values().length];
		try
		{
			iArray$com$teldelor$cheb$bilal$PlayerState[PlayerState.Preparing.ordinal()] = 1;
		}
		catch (NoSuchFieldError nosuchfielderror)
		{}
		
		try
		{
			iArray$com$teldelor$cheb$bilal$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		}
		catch (NoSuchFieldError nosuchfielderror1)
		{}
		
		try
		{
			iArray$com$teldelor$cheb$bilal$PlayerState[PlayerState.Playing.ordinal()] = 3;
		}
		catch (NoSuchFieldError nosuchfielderror2) {}
		try
		{
			iArray$com$teldelor$cheb$bilal$PlayerState[PlayerState.Paused.ordinal()] = 4;
		}
		catch (NoSuchFieldError nosuchfielderror3) {}

		// RepeatMode maps OFF, ONE_TRACK and ALL_TRACKS to cases 1 to 3.
		iArray$com$teldelor$cheb$bilal$RepeatMode = new int[RepeatMode.values().length];
		try
		{
			iArray$com$teldelor$cheb$bilal$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		}
		catch (NoSuchFieldError nosuchfielderror) {}
		try
		{
			iArray$com$teldelor$cheb$bilal$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch (NoSuchFieldError nosuchfielderror) {}
		try
		{
			iArray$com$teldelor$cheb$bilal$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch (NoSuchFieldError nosuchfielderror) {}
	}
}
