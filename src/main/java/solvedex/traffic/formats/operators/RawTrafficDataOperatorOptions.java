package solvedex.traffic.formats.operators;

//used by children to describe specific options for the operator.
public class RawTrafficDataOperatorOptions {
	
	
}
