package ca.syberia.packet;

import ca.syberia.util.Format;

public class Instrument {

	/**
	* Models of instruments.
	* Note that this list is implicitly encoded by the order of elements
	* in the array modelName.
	*/
	public static final int HRD = 0;
	public static final int ORION = 1;
	public static final int RM3 = 2;
	public static final int RM4 = 3;
	public static final int LYNX = 4;
	public static final int CYGNUS = 5;
	public static final int EUROPA = 6;
	public static final int CARINA = 7;
	public static final int TIMESERVER = 8;
	public static final int TRIDENT = 9;
	public static final int JANUS = 10;
	public static final int TAURUS = 11;
	public static final int APOLLO = 12;
	public static final int TRIDENT305 = 13;
	public static final int CARINA105 = 14;
	public static final int CYGNUS205 = 15;

	/**
	 * Each model constant is the index of its name here and in shortName. A new model must be
	 * appended to both arrays at the same position.
	 */
	public final static String[] modelName = {
		"HRD",
		"Orion",
		"RM3",
		"RM4",
		"LYNX",
		"Cygnus",
		"Europa",
		"Carina",
		"TimeServer",
		"Trident",
		"Janus",
		"Taurus",
		"Apollo",
		"Trident305",
		"Carina105",
		"Cygnus205" 
	};
	
		
	/**
	 * Must be as long as modelName, because getShortNameOf bounds-checks against modelName.length.
	 */
	final static String[] shortName = {
		"HRD",
		"ORN",
		"RM3",
		"RM4",
		"LNX",
		"CYG",
		"EUR",
		"CAR",
		"TIM",
		"TRI",
		"JAN",	
		"TAU",
		"APO",
		"305",
		"105",
		"205"
	
	};

	final static String unknownModel = "UNK";


	// bitmask definitions
	static final int UNIT_MASK = 0x7FF;
	/**
	 * The model takes the top 5 bits of the 16-bit ID and the unit the low 11 bits. That allows
	 * models 0-31 and units 0-2047.
	 */
	static final int MODEL_MASK = 0xF800;
	static final int MODEL_SHIFT = 11;

	
	/** 
	* Get model name from instrumentID.
	* @return model name of instrument
	*/
	public static String getModelNameFromId( int id )
	{
		return getModelNameOf( getModelOf( id ) );
	}

	/** 
	* Get model name from given model as integer.
	* @param model model of instrument
	* @return model name of instrument
	*/
	public static String getModelNameOf( int model )
	{
		if ( model < 0 || model >= modelName.length )
			return unknownModel;

		return modelName[ model ];
	}

	/** 
	* Get short model name from given model as integer.
	* @param model model of instrument
	* @return short model name of instrument
	*/
	protected static String getShortNameOf( int model )
	{
		if ( model < 0 || model >= modelName.length )
			return unknownModel;

		return shortName[ model ];
	}

	/** 
	* Get model integer from given model name.
	* @return model integer
	*/
	public static int getModelOf( String name )
	{
		// Matching ignores case and accepts either a full or a short name. Returns -1 when nothing
		// matches. name must not be null.
		for( int i = 0; i < modelName.length; i ++ )
			if ( name.equalsIgnoreCase( modelName[ i ] ) || 
				 name.equalsIgnoreCase( getShortNameOf( i ) ) )
			{
				return i;
			}

		for( int i = 0; i < shortName.length; i ++ )
			if ( name.equalsIgnoreCase( shortName[ i ] ) )
			{
				return i;
			}

		// not found
		return -1;
	}
	
	/** 
	* Builds an instrumentID from the given model as int and unit number as int.
	* @return instrumentIDas int
	*/
	public static int getIDOf( int model, int unit )
	{
		// & binds tighter than |, so each part is masked before they are joined. For example,
		// Trident (9) unit 12 gives 9<<11 = 18432, | 12 = 18444.
		return (model << MODEL_SHIFT)&MODEL_MASK | unit&UNIT_MASK;
	}

	/** 
	* Builds an instrumentID from the given model as String and unit number as int.
	* @return instrumentIDas int
	*/
	public static int getIDOf( String model, int unit )
	{		
		// An unknown name gives model -1. (-1 << 11) & 0xF800 is 0xF800, which is model 31, and
		// that reads back as "UNK".
		return getIDOf( Instrument.getModelOf(model), unit );
	}


	/** 
	* Returns the model of an instrumentID.
	* @return model as int
	*/
	public static int getModelOf( int id )
	{		
		// Masking before shifting also strips sign-extension bits from a negative ID. For example,
		// -2048 gives model 31.
		return (id&MODEL_MASK) >> MODEL_SHIFT;
	}

	/** 
	* Returns the unit number of an instrumentID.
	* @return unit as int
	*/
	public static int getUnitOf( int id )
	{
		return id&UNIT_MASK;
	}

	/** 
	* Returns the instrument (unit) name that corresponds to the
	* given instrumentID.
	* @return unit name (short)
	*/
	public static String getNameOf( int id )
	{		
		// For example, ID 18444 gives "TRI" followed by unit 12 formatted with "%03d".
		int unit = getUnitOf( id );
		Format fmt = new Format( "%03d" );
		return getShortNameOf( getModelOf( id ) ) + fmt.form( unit ); 
	}

	/** 
	* Returns the full instrument (unit) name that corresponds to the
	* given instrumentID.
	* @return instrument name
	*/
	public static String getFullNameOf( int id )
	{		
		int unit = getUnitOf( id );
		// Unlike getNameOf, the unit is not padded, e.g. "Trident 12".
		return getModelNameOf( getModelOf( id ) ) + " " + unit; 
	}

	/** 
	* Returns true if instrument has internal HRD device.
	*/
	public static boolean hasInternalHrd( int id )
	{
		int model = getModelOf( id ); 
		// These model tests look only at the top 5 bits, so the unit number never affects the
		// result.
		if ( model == HRD ||
			model == ORION ||
			model == LYNX  ||
			model == EUROPA )
		{
			return true;
		}
		return false;
	}
	
	/** 
	* Returns true if instrument is a VSat device.
	*/
	public static boolean isVSat( int id )
	{
		int model = getModelOf( id ); 
		if ( model == CARINA  ||
			 model == CYGNUS ||
			 model == LYNX )
		{
			return true;
		}
		return false;
		
	}
	
	/** 
	* Returns true if instrument is a remote (outstation) VSat device.
	*/
	public static boolean isVSatRemote( int id )
	{
		int model = getModelOf( id ); 
		if ( model == CYGNUS  ||
			 model == LYNX )
		{
			return true;
		}
		return false;
		
	}
	
	/** 
	* Returns true if instrument is an NmxBus device.
	*/
	public static boolean isNmxBusDevice( int id )
	{
		int model = getModelOf( id ); 
		if ( model == TIMESERVER || model == TRIDENT )
			return true;
		else
			return false;
	}
	
	/**
	* Returns true if instrument is a Carina, Cygnus, Lynx, Europa, or Janus.
	*/
	public static boolean isController( int id ) {
		int model = getModelOf( id );
		if ( model == CARINA || model == CYGNUS ||
			 model == LYNX   || model == EUROPA || 
			 model == JANUS ) {
			return true;
		}
		return false;
	}
	
	/**
	* Returns true if instrument is of type Taurus
	*/
	public static boolean isTaurus( int id ) {
		int model = getModelOf( id );
		if ( model == TAURUS) {
			return true;
		}
		return false;
	}
	
}
