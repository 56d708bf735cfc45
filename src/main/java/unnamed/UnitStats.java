/*
 * Holds the numeric effects, price, count and description label of one unit type. Each instance
 * carries one int slot per entry of STATS_PER_MINUTE. The create method fills the slots, price and
 * count from a fixed per-type table, and addStats sums another unit's slots into these, element by
 * element. The matchesType method groups type codes into families. A type code missing from the
 * table gets all-zero stats, price 0 and count 0.
 */
package unnamed;

/**
 * It holds numbers and descriptions of a unit.
 */
public final class UnitStats {
	/**
	 * Its length (15) fixes how many slots every stats array has and how far addStats loops.
	 */
	public static final short STATS_PER_MINUTE[] = {
		694, 694, 694, 694,
		15, 60, 99, 0,
		-60, 0, 0, 0,
		347, -694, 230
	};

	/**
	 * Indexed the same way as STATS_PER_MINUTE; create writes slots up to index 13.
	 */
	public int stats[] = null;
	public short price = 0;
	public byte type = -1;
	public WrappedText label = null;
	public byte count = 0;

	/**
	 * Private, so instances come from create, which always sets type.
	 */
	private UnitStats() {
		stats = new int[STATS_PER_MINUTE.length];
	}

	/**
	 * Both arrays have STATS_PER_MINUTE.length slots. Example: type 0 slot 0 (850000) plus type 1
	 * slot 0 (-500000) gives 350000.
	 */
	public final void addStats(UnitStats other) {
		for (byte i = 0; i < STATS_PER_MINUTE.length; ++i) {
			stats[i] += other.stats[i];
		}
	}

	/**
	 * Creates the stats for the given type.
	 */
	public static UnitStats create(byte type, RoomScreen owner) {
		// Slots not assigned below keep the array's default 0.
		final UnitStats s = new UnitStats();
		s.type = type;

		// Type 0 sets only positive or zero slots and leaves price and count at 0, while most
		// other types set negative slot values along with a price and count.
		if (type == 0) {
			s.stats[10] = 0;
			s.stats[11] = 0;
			s.stats[4] = 0;
			s.stats[3] = 500000;
			s.stats[1] = 800000;
			s.stats[0] = 850000;
			s.stats[6] = 250000;
			s.stats[2] = 100000;
			s.stats[5] = 0;

			s.stats[12] = 1000000;
			s.stats[8] = 1000000;
			s.stats[13] = 750000;
		} else if (type == 1) {
			s.stats[0] = -500000;
			s.price = 19;
			s.count = 4;
		} else if (type == 2) {
			s.stats[0] = -400000;
			s.price = 16;
			s.count = 4;
		} else if (type == 3) {
			s.stats[0] = -350000;
			s.price = 14;
			s.count = 4;
		} else if (type == 4) {
			s.stats[0] = -250000;
			s.price = 5;
			s.count = 4;
		} else if (type == 5) {
			s.stats[0] = -300000;
			s.price = 10;
			s.count = 4;
		} else if (type == 6) {
			s.stats[0] = -450000;
			s.price = 18;
			s.count = 4;
		} else if (type == 7) {
			s.stats[0] = -300000;
			s.price = 11;
			s.count = 4;
		} else if (type == 10) {
			s.stats[1] = -160000;
			s.price = 0;
			s.count = 4;
		} else if (type == 11) {
			s.stats[1] = -200000;
			s.stats[0] = -50000;
			s.price = 3;
			s.count = 4;
		} else if (type == 12) {
			s.stats[1] = -180000;
			s.stats[0] = -80000;
			s.price = 4;
			s.count = 4;
		} else if (type == 30) {
			s.stats[4] = -20000;
			s.price = 14;
			s.count = 30;
		} else if (type == 31) {
			s.stats[4] = -250000;
			s.stats[12] = 100000;
			s.price = 35;
			s.count = 4;
		} else if (type == 32) {
			s.price = 79;
		} else if (type == 20) {
			s.stats[6] = -350000;
			s.stats[0] = -150000;
			s.price = 21;
			s.count = 1;
		} else if (type == 21) {
			s.stats[6] = -500000;
			s.stats[0] = -150000;
			s.price = 25;
			s.count = 1;
		} else if (type == 22) {
			s.stats[6] = -750000;
			s.stats[1] = -100000;
			s.stats[0] = -50000;
			s.price = 29;
			s.count = 1;
		} else if (type == 23) {
			s.stats[6] = -250000;
			s.stats[0] = -100000;
			s.price = 18;
			s.count = 1;
		} else if (type == 40) {
			s.price = 65;
			s.count = 1;
		} else if (type == 42) {
			s.price = 7;
			s.count = 1;
		} else if (type == 44) {
			s.price = 18;
			s.count = 1;
		} else if (type == 45) {
			s.price = 79;
			s.count = 1;
		} else if (type == 46) {
			s.price = 4;
			s.count = 1;
		} else if (type == 49) {
			s.price = 9;
			s.count = 1;
		} else if (type == 53) {
			s.price = 69;
			s.count = 1;
		} else if (type == 54) {
			s.price = 129;
			s.count = 1;
		} else if (type == 55) {
			s.price = 23;
			s.count = 1;
		} else if (type == 56) {
			s.price = 5;
			s.count = 1;
		} else if (type == 70) {
			s.price = 18;
			s.count = 1;
		} else if (type == 71) {
			s.price = 27;
			s.count = 1;
		} else if (type == 72) {
			s.price = 39;
			s.count = 1;
		} else if (type == 73) {
			// Here the new unit's slot 5 is the negation of the owner's cat unit's slot 5, so
			// adding it with addStats brings that sum to zero; owner must be non-null only for
			// this type.
			s.stats[5] = -owner.cat.unitStats.stats[5];
			s.price = 13;
			s.count = 1;
		} else if (type == 74) {
			s.price = 13;
			s.count = 1;
		} else if (type == 75) {
			s.price = 27;
			s.count = 1;
		} else if (type == 76) {
			s.price = 23;
			s.count = 1;
		} else if (type == 61) {
			s.price = 14;
			s.count = 1;
		} else if (type == 62) {
			s.price = 9;
			s.count = 1;
		} else if (type == 63) {
			s.price = 17;
			s.count = 1;
		} else if (type == 66) {
			s.price = 10;
			s.count = 1;
		} else if (type == 67) {
			s.price = 9;
			s.count = 1;
		} else if (type == 77) {
			s.stats[0] = -300000;
			s.stats[4] = 17000;
		} else if (type == 78) {
			s.stats[1] = -160000;
			s.stats[4] = 9000;
		} else if (type == 79) {
			s.price = 5;
			s.count = 12;
			s.stats[3] = -250000;
		} else if (type == 80) {
			s.price = 11;
			s.count = 24;
			s.stats[3] = -250000;
		} else if (type == 81) {
			s.price = 1;
		} else if (type == 90) {
			s.price = 29;
			s.count = 1;
		} else if (type == 91) {
			s.price = 9;
			s.count = 1;
		} else if (type == 92) {
			s.price = 9;
			s.count = 1;
		} else if (type == 93) {
			s.price = 9;
			s.count = 1;
		} else if (type == 94) {
			s.price = 14;
			s.count = 1;
		}

		// Labels are not built here; loadLabels must be called separately.
		return s;
	}

	/**
	 * Builds the label of the unit from its type.
	 */
	public final void loadLabels() {
		// this text is built but not kept
		new WrappedText(ResourceCache.baseIndex + GameResources.nameTextIds.getShortValue(type), ResourceCache.font);

		// The label's text id is ResourceCache.baseIndex plus this type's entry in
		// descriptionTextIds.
		label = new WrappedText(ResourceCache.baseIndex + GameResources.descriptionTextIds.getShortValue(type), ResourceCache.font);
	}

	/**
	 * Checks whether the given type belongs to the same group as this unit's type.
	 *
	 * @param ofType the type to compare with
	 * @return true if both types are in the same group
	 */
	public final boolean matchesType(byte ofType) {
		// There are two families: types 1–7 and 20–23, and types 10–12. Any type in a family
		// matches every member of that family.
		if (type == 2
			|| type == 7
			|| type == 3
			|| type == 6
			|| type == 1
			|| type == 4
			|| type == 5
			|| type == 20
			|| type == 21
			|| type == 23
			|| type == 22) {
			if (ofType == 2
				|| ofType == 7
				|| ofType == 3
				|| ofType == 6
				|| ofType == 1
				|| ofType == 4
				|| ofType == 5
				|| ofType == 20
				|| ofType == 21
				|| ofType == 23
				|| ofType == 22) {
				return true;
			}
		} else if (type == 11
			|| type == 12
			|| type == 10) {
			if (ofType == 11
				|| ofType == 12
				|| ofType == 10) {
				return true;
			}

		} else if (type == 31) {
			// Types 30 and 31 match only themselves. Every other type, such as 40, returns false
			// even when compared with itself.
			return ofType == 31;
		} else if (type == 30) {
			return ofType == 30;
		}

		return false;
	}
}
