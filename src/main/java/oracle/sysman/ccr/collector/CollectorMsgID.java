/*
 * Declares the message keys the Collector reports with. Each ResourceID pairs the FACILITY name
 * with a key string, and Collector hands them to MessageBundle.getMessage for printed text and to
 * its logger.
 */
package oracle.sysman.ccr.collector;

import oracle.sysman.ccr.common.ResourceID;

/**
 * This interface contains the msg IDs used by the Collector infrastructure. <BR>
 */

public interface CollectorMsgID{


   /**
    * Collector also loads its MessageBundle with getInstance(FACILITY), so the bundle and every
    * key here share this one string.
    */
   public static final String FACILITY                    = "oracle.sysman.ccr.collector.Collector";



   /**
    * Printed to stdout unless the silent qualifier was given, but always logged at info.
    */
   public static final ResourceID BANNER                  = new ResourceID( FACILITY, "BANNER");

   /**
    * Shared by getOracleHome and getCCRConfigHome, which throw it in a RuntimeException when their
    * property is unset.
    */
   public static final ResourceID ORACLE_HOME_UNDEF       = new ResourceID( FACILITY, "ORACLE_HOME_UNDEF");
   public static final ResourceID FILE_OPEN_FAILURE       = new ResourceID( FACILITY, "FILE_OPEN_FAILURE");
   /**
    * Takes one argument, an exception message.
    */
   public static final ResourceID EXIT_ERROR_WRAPPER      = new ResourceID( FACILITY, "EXIT_ERROR_WRAPPER");
   public static final ResourceID SEE_LOG_FOR_DETAILS     = new ResourceID( FACILITY, "SEE_LOG_FOR_DETAILS");
   /**
    * Takes one argument, the comma-joined commands, or "collect" when there are none or they equal
    * the default list.
    */
   public static final ResourceID PERL5LIB_UNDEF          = new ResourceID( FACILITY, "PERL5LIB_UNDEF");

   public static final ResourceID DESIGNATION_CONNECTION_ERROR     = new ResourceID( FACILITY, "DESIGNATION_CONNECTION_ERROR");
   public static final ResourceID DESIGNATION_ERROR     = new ResourceID( FACILITY, "DESIGNATION_ERROR");
   public static final ResourceID COLLECTOR_NOT_SETUP_ERROR    = new ResourceID( FACILITY, "COLLECTOR_NOT_SETUP_ERROR");

   public static final ResourceID CENTRAL_COLLECTOR_DESIGNATION_NOT_POSSIBLE = new ResourceID( FACILITY, "CENTRAL_COLLECTOR_DESIGNATION_NOT_POSSIBLE");
   
   public static final ResourceID DB_INSTRUMENTATION_DIR_CREATION_ERROR = new ResourceID( FACILITY, "DB_INSTRUMENTATION_DIR_CREATION_ERROR");
   public static final ResourceID FMW_HOME_COLLECTOR_NOT_FOUND = new ResourceID( FACILITY, "FMW_HOME_COLLECTOR_NOT_FOUND");
   public static final ResourceID CC_MUST_NOT_BE_UNAUTHENTICATED = new ResourceID( FACILITY, "CC_MUST_NOT_BE_UNAUTHENTICATED");

   


}
