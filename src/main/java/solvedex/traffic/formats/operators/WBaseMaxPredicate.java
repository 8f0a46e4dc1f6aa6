/*
 * Accepts a vehicle record only when its wbase value is present and strictly below the configured
 * limit; the default limit -1 marks the predicate unset and rejects any value of -1 or more.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

import java.util.function.Predicate;

public class WBaseMaxPredicate implements Predicate<VehicleRec>
{
	public double wbase;
	
	public WBaseMaxPredicate()
	{
		this(-1);
	}
	
	public WBaseMaxPredicate(double n)
	{
		set(n);
	}
	
	public void set(double n) { wbase = n; }

	@Override
	public boolean test(VehicleRec veh)
	{
		Number v = VehicleFieldsEnum.wbase.apply(veh);
		if (v==null) return false;
		return test(v.doubleValue());
	}

	public boolean test(double v)
	{
		return v < wbase;
	}
	
	public boolean isSet()
	{
		return this.wbase >= 0;
	}
}
