package solvedex.traffic.formats.operators.usa;

public class TMASFormattingAndConversion
{
	public final double POUNDS_PER_KILOGRAM = 2.205;
	public final double METRES_PER_INCH = .0254;
	public final double KG_TO_HUNDREDLBS = 220.5;
	public final double METRES_PER_FEET = 0.30479999999999996;
	public final double MILES_PER_KM = 0.621371;


	public TMASFormattingAndConversion(){

	}


/**
 * 
 * @param value value to format
 * @param size width of the formatted field
 * @param paddingChar character used for left padding
 * @param result builder the formatted field is appended to
 * @return true, unless the value is longer than the size (in which case the field is filled with the padding character instead of the actual value).
 */
	public boolean formatInt(int value, int size, char paddingChar,StringBuilder result)
	{
		// Negative values include the minus sign in the width.
		return formatString(Integer.toString(value),size,paddingChar,result);
	}
	public boolean formatString(String value, int size, char paddingChar,StringBuilder result)
	{
		// Null is written as a field made entirely of padding.
		if(value==null)
		{
			value = "";
		}
		boolean _result;
		// A value wider than the field is replaced by padding, so the field width always equals
		// size.
		if(value.length()>size)
		{
			StringBuilder s = new StringBuilder();
	    for(int i=0;i<size;i++)
	    {
	    	s.append(paddingChar);
	    }
	    value = s.toString();
	    _result = false;
	  }
		else
		{
			for(int i=0;i<size-value.length();i++)
			{
				result.append(paddingChar);
			}
			_result = true;
		}
  	// Left padding is appended before the value, so the value is right-justified.
  	result.append(value);
  	return _result;
	}

}
