/*
 * Maps each numeric type code to a java.sql.Types constant, a buffer size and a display size.
 * get() scans values() in order and returns the first constant whose code matches. Signed and
 * unsigned pairs share a SQL type and differ only in code and display size, such as Cti_I1 (4) and
 * Cti_Ui1 (3).
 */
package com.ralvaria.rdsa;

import java.sql.Types;

public enum RDSADataType
{
	Cti_Null(0, Types.NULL),
	Cti_I1(1, Types.TINYINT, 1, 4),
	Cti_I2(2, Types.SMALLINT, 2, 6),
	Cti_I4(3, Types.INTEGER, 4, 11),
	Cti_I8(4, Types.BIGINT, 8, 20),
	Cti_Ui1(5, Types.TINYINT, 1, 3),
	Cti_Ui2(6, Types.SMALLINT, 2, 5),
	Cti_Ui4(7, Types.INTEGER, 4, 10),
	Cti_Ui8(8, Types.BIGINT, 8, 20),
	Cti_R4(9, Types.REAL, 4, 23),
	Cti_R8(10, Types.DOUBLE, 8, 53),
	Cti_Bool(11, Types.BOOLEAN, 1, 1),
	Cti_String(12, Types.VARCHAR, 4000, 4000),
	Cti_WString(13, Types.NVARCHAR, 8000, 4000),
	Cti_FileTime(14, Types.TIMESTAMP, 16, 23),
	Cti_Guid(15, Types.OTHER, 16, 36),
	Cti_Variant(16, Types.JAVA_OBJECT),
	Cti_Binary(17, Types.BINARY, 1, 1),
	Cti_Time(18, Types.TIME, 10, 16),
	Cti_StringCS(19, Types.VARCHAR, 4000, 4000),
	Cti_WStringCS(20, Types.NVARCHAR, 8000, 4000);

	private final int code;
	private final int sql;
	private final int bufsize;
	private final int dispsize;

	/**
	 * Used by Cti_Null and Cti_Variant, which leaves both sizes at 0.
	 */
	RDSADataType(int code, int sqlType)
	{
		this.code = code;
		this.sql = sqlType;
		this.bufsize = 0;
		this.dispsize = 0;
	}

	RDSADataType(int code, int sqlType, int binSize, int dispSize)
	{
		this.code = code;
		this.sql = sqlType;
		this.bufsize = binSize;
		this.dispsize = dispSize;
	}
	
	public int code()
	{
		return code;
	}

	public int sqlType()
	{
		return sql;
	}

	public int bufSize()
	{
		return bufsize;
	}

	public int dispSize()
	{
		return dispsize;
	}

	/**
	 * For example, get(12) yields Cti_String, while get(99) yields Cti_Null, so an unknown code
	 * cannot be told apart from code 0.
	 */
	static public RDSADataType get(int code)
	{
		for (RDSADataType t : values())
		{
			if (t.code == code)
				return t;
		}
		return Cti_Null;
	}


}
