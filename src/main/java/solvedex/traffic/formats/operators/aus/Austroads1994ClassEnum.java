/*
 * Sorts a vehicle record into one of the twelve 1994 classes using its axle count and axle-group
 * count, and for c1 to c3 also the aspaceMeters values of the axles at index 1 and 2 compared
 * against limits in the options. It can then pick a 2023 class from the candidates that the 1994
 * class lists. A caller first uses get to find the first matching 1994 class in declaration order,
 * then calls apply on that class to choose the first matching 2023 candidate. Both steps return
 * null when nothing matches.
 */
package solvedex.traffic.formats.operators.aus;

import solvedex.traffic.formats.AxleRec;
import solvedex.traffic.formats.VehicleRec;

import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;

public enum Austroads1994ClassEnum implements
   BiPredicate<VehicleRec, Austroads2023ClassifierOptions>,
   BiFunction<VehicleRec, Austroads2023ClassifierOptions, Austroads2023ClassEnum>
{
   c1 {
      @Override public boolean test (VehicleRec veh, Austroads2023ClassifierOptions options) {
         // For two-axle vehicles with two groups, c1 and c3 are told apart only by
         // smallMotorcycleMaxDistance: a spacing at or below it gives c1, and a spacing above it
         // gives c3.
         return veh.naxles() == 2 && veh.ngroups() <= 2 && veh.axles.get(1).aspaceMeters <= options.smallMotorcycleMaxDistance; 
      }
      @Override public Austroads2023ClassEnum[] getAustroads2023ClassEnums() {return Austroads2023ClassEnum.get100();}
   },
   c2 {
      @Override public boolean test (VehicleRec veh, Austroads2023ClassifierOptions options) {
         // Because c2 is declared before c6, c7, c8 and c9, any vehicle with three groups whose
         // spacings fit these limits is returned by get as c2. For example, a three-axle,
         // three-group vehicle inside the range is c2 rather than c6.
         return veh.naxles() > 2
            && veh.ngroups() == 3 
            && veh.axles.get(1).aspaceMeters >= options.largeMotorcycleMinDistance && veh.axles.get(1).aspaceMeters <= options.largeMotorcycleMaxDistance
            && veh.axles.get(2).aspaceMeters >= options.largeMotorcycleMinDistance
         ; 
      }
      @Override public Austroads2023ClassEnum[] getAustroads2023ClassEnums() {return Austroads2023ClassEnum.get200();}
   },
   c3 {
      @Override public boolean test (VehicleRec veh, Austroads2023ClassifierOptions options) {
         return veh.naxles() == 2 && veh.ngroups() == 2 && veh.axles.get(1).aspaceMeters > options.smallMotorcycleMaxDistance; 
      }
      @Override public Austroads2023ClassEnum[] getAustroads2023ClassEnums() {return Austroads2023ClassEnum.get300();}
   },
   c4 {
      @Override public boolean test (VehicleRec veh, Austroads2023ClassifierOptions options) {
         return veh.naxles() == 3 && veh.ngroups() == 2; 
      }
      @Override public Austroads2023ClassEnum[] getAustroads2023ClassEnums() {return Austroads2023ClassEnum.get400();}
   },
   c5 {
      @Override public boolean test (VehicleRec veh, Austroads2023ClassifierOptions options) {
         return veh.naxles() > 3 && veh.ngroups() == 2; 
      }
      @Override public Austroads2023ClassEnum[] getAustroads2023ClassEnums() {return Austroads2023ClassEnum.get500();}
   },
   c6 {
      @Override public boolean test (VehicleRec veh, Austroads2023ClassifierOptions options) {
         return veh.naxles() == 3 && veh.ngroups() == 3;
      }
      @Override public Austroads2023ClassEnum[] getAustroads2023ClassEnums() {return Austroads2023ClassEnum.get600();}
   },
   c7 {
      @Override public boolean test (VehicleRec veh, Austroads2023ClassifierOptions options) {
         return veh.naxles() == 4 && veh.ngroups() > 2;
      }
      @Override public Austroads2023ClassEnum[] getAustroads2023ClassEnums() {return Austroads2023ClassEnum.get700();}
   },
   c8 {
      @Override public boolean test (VehicleRec veh, Austroads2023ClassifierOptions options) {
         return veh.naxles() == 5 && veh.ngroups() > 2;
      }
      @Override public Austroads2023ClassEnum[] getAustroads2023ClassEnums() {return Austroads2023ClassEnum.get800();}
   },
   c9 {
   @Override public boolean test (VehicleRec veh, Austroads2023ClassifierOptions options) {
      // A vehicle with seven axles in three groups reaches this class through the second check,
      // unless c2 has already matched it.
      if (veh.naxles() == 6 && veh.ngroups() > 2) {
         return true;
      }
      if (veh.naxles() > 6 && veh.ngroups() == 3) {
         return true;
      }
      return false;
   }
   @Override public Austroads2023ClassEnum[] getAustroads2023ClassEnums() {return Austroads2023ClassEnum.get900();}
},
   c10 {
      @Override public boolean test (VehicleRec veh, Austroads2023ClassifierOptions options) {
         return veh.naxles() > 6 && veh.ngroups() == 4;
      }
      @Override public Austroads2023ClassEnum[] getAustroads2023ClassEnums() {return Austroads2023ClassEnum.get1000();}
   },
   c11 {
      @Override public boolean test (VehicleRec veh, Austroads2023ClassifierOptions options) {
         return veh.naxles() > 6 && (veh.ngroups() == 5 || veh.ngroups() == 6);
      }
      @Override public Austroads2023ClassEnum[] getAustroads2023ClassEnums() {return Austroads2023ClassEnum.get1100();}
   },
   c12 {
      @Override public boolean test (VehicleRec veh, Austroads2023ClassifierOptions options) {
         // Vehicles with more than six axles split by group count: three groups give c9, four give
         // c10, five or six give c11, and more than six give c12.
         return veh.naxles() > 6 && veh.ngroups() > 6;
      }
      @Override public Austroads2023ClassEnum[] getAustroads2023ClassEnums() {return Austroads2023ClassEnum.get1200();}
   },
   ;

   // the id is ordinal + 1. The default id is the ordinal * 100 + 100
   private final String label;
   public final int getDefaultValue() {
      // The value is 100 times the declaration position, so c5 (ordinal 4) gives 500.
      return 100 * (this.ordinal() + 1);
   }

   private Austroads1994ClassEnum() {this ((String) null);}
   private Austroads1994ClassEnum (String label) {
      this.label = label;      
   }

   /**
    * Each constant returns the 2023 candidate list whose getter matches its own default value; for
    * example, c4 returns get400.
    */
   public abstract Austroads2023ClassEnum[] getAustroads2023ClassEnums();
   
   @Override // BiFunction<VehicleRec, Austroads2023ClassifierOptions, Austroads2023ClassEnum>
   final public Austroads2023ClassEnum apply (VehicleRec veh, Austroads2023ClassifierOptions options) {
      // Candidates are tested in array order, so the order of the array decides any overlaps. The
      // result is null when no candidate matches, and callers must handle that.
      for (var c:getAustroads2023ClassEnums()) {
         if (c.test (veh, options))
            return c;               
      }
      return null;
   }

   // first 1994 class whose test matches, or null
   public static Austroads1994ClassEnum get (VehicleRec veh, Austroads2023ClassifierOptions options) {
      // A one-axle record fails every test, because each class needs at least two axles, so for
      // that record this returns null.
      for (var c:values()) {
         if (c.test (veh, options))
            return c;               
      }
      return null;
   }
   
   public String getLabel() {
      // For example, c12 gives "Cl 1200".
      return "Cl " + getDefaultValue();
   }
   
}
