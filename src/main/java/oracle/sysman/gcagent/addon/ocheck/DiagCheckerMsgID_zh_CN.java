/*
 * Declares a facility string and twelve ResourceID constants, each built from that facility and a
 * key spelled exactly like its field name. With no methods present, the interface keeps no mutable
 * state and needs no order of calls.
 */
package oracle.sysman.gcagent.addon.ocheck;

import oracle.sysman.ccr.common.ResourceID;

public interface DiagCheckerMsgID_zh_CN
{
	/**
	 * First argument to every ResourceID below, so editing it shifts all twelve at once; each
	 * other language-suffixed interface in this package repeats this literal.
	 */
	public static final String FACILITY = "oracle.sysman.gcagent.addon.ocheck.DiagChecker";
	
	/**
	 * Each key string equals its field name, so renaming one without the other breaks the pairing.
	 */
	public static final ResourceID   DUPLICATE_CHECK	             = new ResourceID(FACILITY, "DUPLICATE_CHECK"); 
	public static final ResourceID   INVALID_KEY	                 = new ResourceID(FACILITY, "INVALID_KEY"); 
	public static final ResourceID   CHECK_TIMED_OUT	             = new ResourceID(FACILITY, "CHECK_TIMED_OUT"); 
	public static final ResourceID   INVALID_VERSION_CFGPATH     		 = new ResourceID(FACILITY, "INVALID_VERSION_CFGPATH");
	public static final ResourceID   DCHECK_EXCEPTION  	   					 = new ResourceID(FACILITY, "DCHECK_EXCEPTION");
	public static final ResourceID   DIAGERR_WRITE_FAILURE  	   			 = new ResourceID(FACILITY, "DIAGERR_WRITE_FAILURE");
	public static final ResourceID   PARSING_ERROR_DIAGCHECKS  	   		 = new ResourceID(FACILITY, "PARSING_ERROR_DIAGCHECKS");
	public static final ResourceID   MISSING_DIAGCHECK_FILE  	   			 = new ResourceID(FACILITY, "MISSING_DIAGCHECK_FILE");
	public static final ResourceID   PARSING_ERROR_DIAGMETA  	   		   = new ResourceID(FACILITY, "PARSING_ERROR_DIAGMETA");
	public static final ResourceID   MISSING_DIAGMETA_FILE  	   			 = new ResourceID(FACILITY, "MISSING_DIAGMETA_FILE");
	public static final ResourceID   DIAG_EXCL_INVALID_ENTRY  	   		 = new ResourceID(FACILITY, "DIAG_EXCL_INVALID_ENTRY");
	public static final ResourceID   DIAG_EXCL_READ_ERROR  	   			 = new ResourceID(FACILITY, "DIAG_EXCL_READ_ERROR");
	
}
