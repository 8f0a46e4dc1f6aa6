/*
 * Assigns a measured vehicle record to an Austroads 2023 class. Each enum constant is a predicate
 * over a VehicleRec and a set of threshold options. Many constants match on the axle count of each
 * group through matchGroupPattern, or on total axle and group counts. Some also call
 * testOtherSpacingRule after that count check passes; it compares recorded axle spacings in meters
 * with named option thresholds. The default rule accepts everything, and c1002 reuses c1003's rule
 * negated. getValue turns a constant name into its class number, and the getter methods return
 * each hundred-group of constants.
 */
package solvedex.traffic.formats.operators.aus;

import solvedex.traffic.formats.VehicleRec;

import java.util.function.BiPredicate;

/**
 * Austroads 2023 vehicle classes. The constant name is "c" followed by the class number,
 * whose last 2 digits are the code within the class group.
 */
public enum Austroads2023ClassEnum implements BiPredicate<VehicleRec, Austroads2023ClassifierOptions> {
	// CLASS 100
	  c101("Bicycle, e-Bike")
	{
			// Reads the spacing stored on the second axle record, with no group or axle count
			// checked first, so the record must hold at least two axle entries.
			@Override
			public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
				double d1 = veh.axles.get(1).aspaceMeters;
				// A zero spacing is refused outright, so a record without a measured spacing is
				// never taken as a bicycle, although zero could pass either upper bound below.
				if (d1 == 0)
					return false;
				// the allowed wheel base depends on whether the site is on a road or a path
				if (options.isRoad) {
					// On a road the bound is c1_18, which is also c102's exclusive lower bound: a
					// spacing exactly equal to c1_18 passes here and fails c102.
					return d1 <= options.c1_18;
				} else {
					// Sites that are not roads use c2_10 instead. c102 has no road check, so its
					// band is applied the same way whatever isRoad holds.
					return d1 <= options.c2_10;
				}
			}
	},
	  c102("Powered motorcycles, tricycles, quadricycles")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
					double d1 = veh.axles.get(1).aspaceMeters;
					// Half-open band: strictly above c1_18, up to and including c1_80. Unlike
					// c101, there is no explicit zero check.
					return d1 > options.c1_18 && d1 <= options.c1_80;
		}
	},
	  c103("Sedan, wagon")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			return false;
		}
	},
	  c104("SUV")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			return false;
		}
	},
		c105("4WD")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			return false;
		}
	},
	  c106("Light Van")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			return false;
		}
	},
	// CLASS 200
		c201("Short + 1 axle trailer")
	{
		// c201 to c203 check only counts: three groups, split by total axles into 3, 4, and 5 or
		// more. A three-group record with 6 axles therefore lands in c203.
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			return (veh.ngroups() == 3 && veh.naxles() == 3);
		}
	},
	  c202("Short + 2 axle trailer")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			return (veh.ngroups() == 3 && veh.naxles() == 4);
		}
	},
	  c203("Short + 3+ axle trailer")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			return (veh.ngroups() == 3 && veh.naxles() >= 5);
		}
	},
	// CLASS 300
	c301("2 axle rigid truck")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			return false;
		}
	},
	  c302("2 axle rigid bus")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			return false;
		}
	},
	// CLASS 400
	c401("3 axle rigid truck")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			return false;
		}
	},
	  c402("3 axle rigid bus")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			return false;
		}
	},
	// CLASS 500
	c501("Short 4 axle, 2 group rigid truck")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			// Checks only totals, so any split of four axles over two groups passes this part. The
			// && stops the spacing rule, which reads the second group, from running unless
			// ngroups() reports two.
			return (veh.naxles() == 4 && veh.ngroups() == 2) &&
					testOtherSpacingRule(veh, options);
		}

		@Override
		public boolean testOtherSpacingRule(VehicleRec veh, Austroads2023ClassifierOptions options) {
			// g1 is the spacing on the first axle of the second group. c506, c501, c502 and c503
			// cut g1 into bands at c2_85, c3_35 and c3_85. Each band's upper bound is inclusive
			// and is the next band's exclusive lower bound.
			double g1 = veh.axleGroups.get(1).axlesInGroup.get(0).aspaceMeters;
			// Example: a g1 exactly equal to c3_35 passes here and fails c502, whose lower bound
			// is strict.
			return options.c2_85 < g1 && g1 <= options.c3_35;
		}
	},
		c502("Medium 4 axle, 2 group rigid truck (inc 4 axle concrete truck)")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			// Stricter than c501 and c503: matchGroupPattern needs exactly two axles in each of
			// the two groups, not just four in total.
			return this.matchGroupPattern(veh, 2,2) &&
					testOtherSpacingRule(veh, options);
		}

		@Override
		public boolean testOtherSpacingRule(VehicleRec veh, Austroads2023ClassifierOptions options) {
			double g1 = veh.axleGroups.get(1).axlesInGroup.get(0).aspaceMeters;
			return options.c3_35 < g1 && g1 <= options.c3_85;
		}
	},
	  c503("Long 4 axle, 2 group rigid truck or 4 axle, 2 group rigid bus")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			// Same totals-only check as c501; the two differ only in the g1 band tested by the
			// spacing rule.
			return (veh.naxles() == 4 && veh.ngroups() == 2) &&
					testOtherSpacingRule(veh, options);
		}

		@Override
		public boolean testOtherSpacingRule(VehicleRec veh, Austroads2023ClassifierOptions options) {
			double g1 = veh.axleGroups.get(1).axlesInGroup.get(0).aspaceMeters;
			// Open-ended band: any g1 above c3_85, with no upper limit.
			return options.c3_85 < g1;
		}
	},
	  c504("5 axle concrete truck")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
				// Exactly five axles in two groups. c505's test is naxles() > 4, so it accepts
				// these same records and any with more axles.
				return (veh.naxles() == 5 && veh.ngroups() == 2) &&
						testOtherSpacingRule(veh, options);
		}

		// No extra spacing condition; this override returns the same as the default.
		@Override
		public boolean testOtherSpacingRule(VehicleRec veh, Austroads2023ClassifierOptions options) {
			return true;
		}
	},
	  c505(">= 5 axle, 2 group rigid truck")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
				return (veh.naxles() > 4 && veh.ngroups() == 2) &&
						testOtherSpacingRule(veh, options);
		}

		@Override
		public boolean testOtherSpacingRule(VehicleRec veh, Austroads2023ClassifierOptions options) {
			return true;
		}
	},
	  c506("4 axle crane")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
				// Same 2+2 group pattern as c502; the two are told apart only by g1 in the spacing
				// rule below.
				return this.matchGroupPattern(veh, 2, 2) &&
						testOtherSpacingRule(veh, options);
		}

		@Override
		public boolean testOtherSpacingRule(VehicleRec veh, Austroads2023ClassifierOptions options) {
			double g1 = veh.axleGroups.get(1).axlesInGroup.get(0).aspaceMeters;
			// Lowest band: g1 up to and including c2_85, the value c501 uses as its strict lower
			// bound.
			return g1 <= options.c2_85;
		}
	},
	  c507("5 axle crane")
	{
			@Override
			public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
				// One single-axle group followed by one four-axle group, with no spacing test.
				return this.matchGroupPattern(veh, 1, 4);
			}
	},
	 // CLASS 600
	c601("2 axle rigid truck + 1 axle pig")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			// The pattern match runs first and short-circuits, so the spacing rule reads axle
			// records 1 and 2 only for vehicles with three single-axle groups.
			return this.matchGroupPattern(veh, 1, 1, 1) && testOtherSpacingRule(veh, options);
		}

		@Override
		public boolean testOtherSpacingRule(VehicleRec veh, Austroads2023ClassifierOptions options) {
			// d1 and d2 are the spacings stored on the second and third axle records. c601, c602
			// and c603 split every 1-1-1 vehicle into exactly one class. A d2 at or above c7_00
			// gives c602. Otherwise, a d1 at or below c4_00 gives c601, and a larger d1 gives
			// c603.
			double d1 = veh.axles.get(1).aspaceMeters;
			double d2 = veh.axles.get(2).aspaceMeters;
			return d1 <= options.c4_00 && d2 < options.c7_00;
		}
	},
		c602("3 axle semi")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			return this.matchGroupPattern(veh, 1, 1, 1) && testOtherSpacingRule(veh, options);
		}

		@Override
		public boolean testOtherSpacingRule(VehicleRec veh, Austroads2023ClassifierOptions options) {
			double d2 = veh.axles.get(2).aspaceMeters;
			// Only d2 is checked; once d2 reaches c7_00, d1 plays no part.
			return d2 >= options.c7_00;
		}
	},
	  c603("3 axle articulated bus")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			return this.matchGroupPattern(veh, 1, 1, 1) && testOtherSpacingRule(veh, options);
		}

		@Override
		public boolean testOtherSpacingRule(VehicleRec veh, Austroads2023ClassifierOptions options) {
			double d1 = veh.axles.get(1).aspaceMeters;
			double d2 = veh.axles.get(2).aspaceMeters;
			// Example: with d2 below c7_00, a d1 equal to c4_00 goes to c601 because that test
			// uses <=. Any larger d1 comes here.
			return d1 > options.c4_00 && d2 < options.c7_00;
		}
	},
	  //CLASS 700
	c701("2 axle rigid truck + 2 axle pig or 4 axle semi, single drive")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			// A pattern lists the axle count of each group in list order, so (1, 1, 2) means two
			// single-axle groups followed by a two-axle group.
			return this.matchGroupPattern(veh, 1, 1, 2);
		}
	},
	  c702("3 axle rigid truck + 1 axle pig")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			return this.matchGroupPattern(veh, 1, 2, 1);
		}
	},
		c703("2 axle rigid truck + 2 axle trailer")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			// Four groups of one axle each. Pattern length matters as much as content, so a 1-1-1
			// vehicle never matches here.
			return this.matchGroupPattern(veh, 1, 1, 1, 1);
		}
	},
	  c704("4 axle semi, single drive")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			return this.matchGroupPattern(veh, 2, 1, 1);
		}
	},
	// CLASS 800
	  c801("3 axle rigid truck + 2 axle pig")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			return this.matchGroupPattern(veh, 1, 2, 2);
		}
	},
		c802("5 axle rigid truck and trailer")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			return this.matchGroupPattern(veh, 1, 2, 1, 1);
		}
	},
		c803("5-axle semi, single drive")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			return this.matchGroupPattern(veh, 1, 1, 3);
		}
	},
	  c804("5 axle semi, tandem drive")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			return this.matchGroupPattern(veh, 1, 2, 2);
		}
	},
	// CLASS 900
	c901("6 axle semi, tandem drive")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			return this.matchGroupPattern(veh, 1, 2, 3);
		}
	},
	  c902("3 axle rigid truck + 3 axle pig 9")
	  {
		  @Override
		  public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			  return false;
		  }
	  },
	  c903("3 axle rigid truck + 3 axle dog")
	  {
		  @Override
		  public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			  return this.matchGroupPattern(veh, 1, 2, 1, 2);
		  }
	  },
		c904("4 axle rigid truck + 2 axle pig")
		{
		  @Override
		  public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			  return this.matchGroupPattern(veh, 2, 2, 2);
		  }
		},
		c905("7 axle semi, tri drive")
		{
		  @Override
		  public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			  return this.matchGroupPattern(veh, 1, 3, 3);
		  }
		},
	  c906("7 axle semi, tandem drive")
		{
		  @Override
		  public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			  return this.matchGroupPattern(veh, 1, 2, 4);
		  }
		},
	  c907("4 axle rigid truck + 3 axle pig")
		{
		  @Override
		  public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			  return this.matchGroupPattern(veh, 2, 2, 3);
		  }
		},
	  c908("4 axle rigid truck + 4 axle pig")
		{
		  @Override
		  public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			  return this.matchGroupPattern(veh, 2, 2, 4);
		  }
		},
	c909("8 axle semi, tri-drive")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			return this.matchGroupPattern(veh, 1, 3, 4);
		}
	},
	  c910("Twin steer 7 axle semi")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			return this.matchGroupPattern(veh, 2, 2, 3);
		}
	},
	// CLASS 1000
	  c1001("4 axle rigid truck + 3-axle dog")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			return this.matchGroupPattern(veh, 2, 2, 1, 2);
		}
	},
	  c1002("3 axle rigid truck + 4 axle dog 1")
	{
		// Passes only when the pattern matches and c1003's spacing rule fails. Since c1003 needs
		// the same pattern with the rule passing, every 1-2-2-2 record passes exactly one of c1002
		// and c1003.
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			// same group pattern as the low loader, told apart by its spacing
			return this.matchGroupPattern(veh, 1, 2, 2, 2) &&
					!c1003.testOtherSpacingRule(veh, options);
		}
	},
	  c1003("6x4 low loader")
	{
			@Override
			public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
				return this.matchGroupPattern(veh, 1, 2, 2, 2) &&
						testOtherSpacingRule(veh, options);
			}

			@Override
			public boolean testOtherSpacingRule(VehicleRec veh, Austroads2023ClassifierOptions options) {
				// g2 and g3 are the spacings on the first axle of the third and fourth groups. The
				// four-group pattern checked first keeps group indices 2 and 3 in range.
				double g2 = veh.axleGroups.get(2).axlesInGroup.get(0).aspaceMeters;
				double g3 = veh.axleGroups.get(3).axlesInGroup.get(0).aspaceMeters;
				// Both conditions must hold: g2 at least c7_00 and g3 strictly below c4_00.
				// Example: a g3 equal to c4_00 fails this rule, so a 1-2-2-2 vehicle with that
				// spacing goes to c1002.
				return g2 >= options.c7_00 && g3 < options.c4_00;
			}
	},
	  c1004("3 axle rigid truck + quin dog")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			return this.matchGroupPattern(veh, 1, 2, 2, 3);
		}
	},
	  c1005("4 axle rigid truck + 4 axle dog")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			return this.matchGroupPattern(veh, 2, 2, 2, 2);
		}
	},
	  c1006("3 axle truck Tri-tandem B-double")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			return this.matchGroupPattern(veh, 1, 2, 3,2);
		}
	},
	  c1007("4 axle rigid truck and 5 axle dog trailer")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			return this.matchGroupPattern(veh, 2, 2, 2, 3);
		}
	},
	  c1008("3 axle truck Tri-tri B-double")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			return this.matchGroupPattern(veh, 1, 2, 3,3);
		}
	},
	  c1009("4 axle truck Tri-tri B-double")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			return this.matchGroupPattern(veh, 2, 2, 3,3);
		}
	},
		c1010("3 axle truck Quad-tri B-double")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			return this.matchGroupPattern(veh, 1, 2, 4,3);
		}
	},
		c1011("3 axle truck Quad-quad B-double")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			return this.matchGroupPattern(veh, 1, 2, 4,4);
		}
	},
		c1012("4 axle truck Twin steer quad-quad B-double")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			return this.matchGroupPattern(veh, 2, 2, 4,4);
		}
	},
	// CLASS 1100
	  c1101("3 axle truck A-double tandem dolly")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			// Five groups. Patterns of different lengths can never match the same record, so this
			// cannot overlap any four- or six-group class.
			return this.matchGroupPattern(veh, 1, 2, 3, 2, 3);
		}
	},
		c1102("3 axle truck A-double tri-axle dolly")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			return this.matchGroupPattern(veh, 1, 2, 3, 3, 3);
		}
	},
		c1103("3-axle truck Pocket road train")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			return this.matchGroupPattern(veh, 1, 2, 2, 2, 2);
		}
	},
	  c1104("3 axle truck A-double tri-axle groups")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			return this.matchGroupPattern(veh, 1, 3, 3, 3, 3);
		}
	},
	c1105("4 axle truck A-double tri-axle groups")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			return this.matchGroupPattern(veh, 2, 2, 3, 3, 3);
		}
	},
	  c1106("3 axle truck AB-triple")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			return this.matchGroupPattern(veh, 1, 2, 3, 3, 3, 3);
		}
	},
	  c1107("3 axle truck B-triple")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			return this.matchGroupPattern(veh, 1, 2, 3, 2, 2);
		}
	},
	  c1108("4 axle truck AB-triple")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			return this.matchGroupPattern(veh, 2, 2, 3, 3, 3, 3);
		}
	},
	 c1109("8x6 AB-triple")
	{
			@Override
			public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
				return this.matchGroupPattern(veh, 1, 3, 3, 3, 3, 3);
			}
	},
	 c1110("6x4 AB-triple tandem dolly")
	{
			@Override
			public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
				return this.matchGroupPattern(veh, 1, 2, 3, 2, 3, 3);
			}
	},
	  // CLASS 1200
		c1201("8x6 super quad road train")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			// Nine groups: a single-axle group followed by eight three-axle groups. A record with
			// eight or ten groups fails on length alone.
			return this.matchGroupPattern(veh, 1, 3, 3, 3, 3, 3, 3, 3, 3);
		}
	},
	  c1202("8x6 AAB-quad road train")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			return this.matchGroupPattern(veh, 1, 3, 3, 3, 3, 3, 3, 3);
		}
	},
	  c1203("6x4 triple road train tandem dollies")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			return this.matchGroupPattern(veh, 1, 2, 3, 2, 3, 2, 3);
		}
	},
	  c1204("8x6 triple road train tri-axle dollies")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			return this.matchGroupPattern(veh, 1, 2, 3, 3, 3, 3, 3);
		}
	},
		c1205("8x6 triple road train tri-axle dollies")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			return this.matchGroupPattern(veh, 1, 3, 3, 3, 3, 3, 3);
		}
	},
	  c1206("6x4 AAB-quad road train")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			return this.matchGroupPattern(veh, 1, 2, 3, 3, 3, 3, 3, 3);
		}
	},
	  c1207("10x6 quad-axle triple road train")
	{
		@Override
		public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
			// Begins with a two-axle group, then alternates three- and four-axle groups for seven
			// groups in all.
			return this.matchGroupPattern(veh, 2, 3, 4, 3, 4, 3, 4);
		}
	},
	  c1208("10x6 AAB-tri road train")
	 {
			@Override
			public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
				return this.matchGroupPattern(veh, 2, 3, 3, 3, 3, 3, 3, 3);
			}
	 },
	  c1209("8x4 triple road train")
	{
			@Override
			public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
				return this.matchGroupPattern(veh, 2, 2, 3, 3, 3, 3, 3);
			}
	},
	  c1210("8x6 quad-axle super quad road train")
	{
			@Override
			public boolean test(VehicleRec veh, Austroads2023ClassifierOptions options) {
				return this.matchGroupPattern(veh, 1, 3, 3, 3, 4, 3, 4, 3, 4);
			}
	};


	/**
	 * Checks that the vehicle has exactly the given number of axles in each group, in order.
	 */
	public boolean matchGroupPattern(VehicleRec veh, int ...gpattern) {
		// A record without a group list never matches any pattern, not even an empty one.
		if (veh.axleGroups == null) {
			return false;
		}
		// The group count must equal the pattern length exactly. This check also keeps every
		// get(g) in the loop below in range.
		if (veh.axleGroups.size() != gpattern.length)
			return false;
		for (int g = 0; g < gpattern.length; g++) {
			// Compares the axle count of each group in order. Example: groups holding 1, 2 and 3
			// axles match (1, 2, 3) but not (1, 3, 2). An empty pattern matches an empty, non-null
			// group list.
			if (gpattern[g] != veh.axleGroups.get(g).naxles()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return the class number taken from the constant name.
	 */
	public int getValue() {
		// Drops the leading "c" and parses the rest, so c1003 gives 1003. Every constant name must
		// keep the form "c" followed by digits, or parseInt throws NumberFormatException.
		return Integer.parseInt(this.name().substring(1));
	}

	/**
	 *	If this call returns false, the class test should fail for call of "test" above.
	 *	This may be required for various classes
	 * @return false denotes it has failed the other spacing sub test.
	 */
	public boolean testOtherSpacingRule(VehicleRec veh, Austroads2023ClassifierOptions options) { return true; }

	public String getLabel() {
		return label;
	}

	/**
	 * Description text passed to each constant's constructor; it is final and never changes for
	 * that constant.
	 */
	private final String label;

    Austroads2023ClassEnum(String label) {
        this.label = label;
    }

    /**
     * Each getter builds a new array on every call, so a caller may change it without affecting
     * others. Together the getters list every constant exactly once, in declaration order, grouped
     * by the hundreds of the class number.
     */
    public static Austroads2023ClassEnum[] get100() {
        return new Austroads2023ClassEnum[]{c101, c102, c103, c104, c105, c106};
    }
    public static Austroads2023ClassEnum[] get200() {
        return new Austroads2023ClassEnum[]{c201, c202, c203};
    }
    public static Austroads2023ClassEnum[] get300() {
        return new Austroads2023ClassEnum[]{c301, c302};
    }
    public static Austroads2023ClassEnum[] get400() {
        return new Austroads2023ClassEnum[]{c401, c402};
    }
    public static Austroads2023ClassEnum[] get500() {
        return new Austroads2023ClassEnum[]{c501, c502, c503, c504, c505, c506, c507};
    }
    public static Austroads2023ClassEnum[] get600() {
        return new Austroads2023ClassEnum[]{c601, c602, c603};
    }
		public static Austroads2023ClassEnum[] get700() {
        return new Austroads2023ClassEnum[]{c701, c702, c703, c704};
    }
		public static Austroads2023ClassEnum[] get800() {
        return new Austroads2023ClassEnum[]{c801, c802, c803, c804};
    }
		public static Austroads2023ClassEnum[] get900() {
        return new Austroads2023ClassEnum[]{c901, c902, c903, c904, c905, c906, c907, c908, c909, c910};
    }
		public static Austroads2023ClassEnum[] get1000() {
        return new Austroads2023ClassEnum[]{c1001, c1002, c1003, c1004, c1005, c1006, c1007, c1008, c1009, c1010, c1011, c1012};
    }
		public static Austroads2023ClassEnum[] get1100() {
        return new Austroads2023ClassEnum[]{c1101, c1102, c1103, c1104,
					 													c1105, c1106, c1107, c1108, c1109, c1110};
    }
		/**
		 * The last hundred-group. A constant added to the enum is returned by no getter until it
		 * is listed in one of these arrays.
		 */
		public static Austroads2023ClassEnum[] get1200() {
        return new Austroads2023ClassEnum[]{c1201, c1202, c1203, c1204,
					 													c1205, c1206, c1207, c1208, c1209, c1210};
    }
}
