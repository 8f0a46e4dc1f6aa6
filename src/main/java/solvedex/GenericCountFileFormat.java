package solvedex;

/**
 * list of the most commonly received file formats; ...not meant to be (in anyway) comprehensive; is just
 * a way to get a good least-guess at how something might be formatted  
 */
public enum GenericCountFileFormat {

	/**
	 * Only a name ending exactly in ".txt" is a sure match; other names fall back to the default
	 * of no sure match.
	 */
	text {
		@Override
		public boolean alwaysMatch(String nameLwrCase) {
			return nameLwrCase.endsWith(".txt") ;
		}
		
		@Override
		public boolean neverMatch(String nameLwrCase) {
			// Rules out names that another kind claims for sure (excel, xml), plus ".bin" and
			// ".jpg", so text stays only a possible match for anything else.
			return (
					nameLwrCase.endsWith(".bin")
					|| nameLwrCase.endsWith(".jpg")
					|| excel.alwaysMatch(nameLwrCase)
					|| xml.alwaysMatch(nameLwrCase)
					) ;
		}
		
	} ,

	/**
	 * Has no sure match of its own, so binary is only ever a possible match, never a definite one.
	 */
	binary {
		
		@Override
		public boolean neverMatch(String nameLwrCase) {
			return (
					excel.alwaysMatch(nameLwrCase)
					|| xml.alwaysMatch(nameLwrCase)
					) ;
		}
		
	} ,
	
	excel {
		@Override
		public boolean alwaysMatch(String nameLwrCase) {
			// Uses contains rather than endsWith, so ".xls", ".xlsx" and also a name like
			// "a.xl.txt" all count as excel.
			return nameLwrCase.contains(".xl") ;
		}

		@Override
		public boolean neverMatch(String nameLwrCase) {
			// A name such as "a.xl.txt" is a sure excel match and also ruled out here by the text
			// check; callers should not assume the two tests always agree.
			return (
					nameLwrCase.endsWith(".bin")
					|| nameLwrCase.endsWith(".jpg")
					|| delimited.alwaysMatch(nameLwrCase)
					|| text.alwaysMatch(nameLwrCase)
					|| nameLwrCase.endsWith("mp4")
					) ;
		}
	} ,
	
	
	delimited {
		@Override
		public boolean alwaysMatch(String nameLwrCase) {
			// Also uses contains, so "report.csv.bak" is still a sure delimited match.
			return nameLwrCase.contains(".csv") ;
		}
		@Override
		public boolean neverMatch(String nameLwrCase) {
			return (
						nameLwrCase.endsWith(".bin")
					|| nameLwrCase.endsWith(".jpg")		
					|| excel.alwaysMatch(nameLwrCase)
					|| xml.alwaysMatch(nameLwrCase)
					) ;
		}
	} ,
	
	xml {
		@Override
		public boolean alwaysMatch(String nameLwrCase) {
			return nameLwrCase.endsWith(".xml") ;
		}
		
		@Override
		public boolean neverMatch(String nameLwrCase) {
			return (
					nameLwrCase.endsWith(".bin")
					|| nameLwrCase.endsWith(".jpg")
					|| excel.alwaysMatch(nameLwrCase)
					|| delimited.alwaysMatch(nameLwrCase)
					|| text.alwaysMatch(nameLwrCase)
					) ;
		}
	}

	/**
	 * The neverMatch bodies call alwaysMatch on other constants; these are plain method calls made
	 * after all constants exist, so the order they are declared in does not matter.
	 */
	;
	
	
	/**
	 * return true if there is a way this kind is definitely not suitable for a name (defaults to no way so can 
	 * return true only when can rule out the other matches reliably)
	 */
	public boolean neverMatch(String nameLwrCase) {
		return false ;
	}
	/**
	 * return true if there is a way this kind is definitely suitable for a name (defaults to never)
	 */
	public boolean alwaysMatch(String nameLwrCase) {
		return false ;
	}
	/**
	 * return true if name suggests could be this pattern type even if all dice rolls bad
	 */
	public final boolean mightMatch(String nameLwrCase) {
		// Anything not ruled out counts as possible, so with the default neverMatch every name is
		// a possible match.
		return !neverMatch(nameLwrCase) ;
	}
	
}
