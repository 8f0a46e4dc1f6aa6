package solvedex.traffic.formats;

/**
 * The namespaces that tally field IDs belong to.
 */
public enum TallyFieldNamespaceEnum {
	userdefined {
		@Override
		public TallyCountField fromField(String id) {
			// A new field object on each call; TallyCountDef matches fields by ID, not by
			// identity.
			return new UserDefinedTallyField(id);
		}
	};

	/** the field of this namespace with that ID */
	public abstract TallyCountField fromField(String id);
}
