package solvedex.traffic.formats.operators.aus;

import java.util.function.IntFunction;

// multiples of 100 are 1994 class ids (class * 100), any other value is a 2023 class id.

public class ARClassIdLabel implements IntFunction<String>
{
   /**
    * Multiples of 100 resolve through the 1994 enum, so 300 looks up c3; any other id such as 301
    * looks up c301 in the 2023 enum.
    */
   @Override // IntFunction
   public String apply (int i) {
      if (i % 100 == 0) {
         var c94 = Austroads1994ClassEnum.valueOf ("c" + (i / 100));
         return c94.getLabel();
      }
      var c23 = Austroads2023ClassEnum.valueOf ("c" + i);
      return c23.getLabel();
   }
}
