/*
 * Defines the message keys for the collector command facility. Each constant is a ResourceID that
 * pairs the shared FACILITY name with a key string spelled exactly like the constant's own name.
 * Code in this package passes these IDs to the logger, as CommandDispatcher does with
 * RECVD_COMMAND and ADDING_COMMAND. It also passes them to a MessageBundle opened on the same
 * facility name, as CommandException and DesignateCentralCollectorCmd do. So FACILITY and every
 * key string must match entries in that bundle. The interface holds only constants and has no
 * state or behaviour.
 */
package oracle.sysman.ccr.collector.cmd;

import oracle.sysman.ccr.common.ResourceID;

/**
 * This interface defines the message ResourceID's used
 * in this facility. 
 *
 **/
public interface CollectorCmdMsgID 
{
   //FACILITY
   public static final String FACILITY = "oracle.sysman.ccr.collector.cmd.CollectorCmd";

   //MESSAGE ID(s)
   public static final ResourceID UPLOADING_FILE                      = new ResourceID( FACILITY, "UPLOADING_FILE" );
   /**
    * CommandDispatcher logs RECVD_COMMAND with one argument, the command word as typed, before it
    * tries to match it. ADDING_COMMAND follows with the resolved command's toString value. An
    * invalid word therefore produces only the first of these two log lines, because the exception
    * is thrown before anything is added.
    */
   public static final ResourceID RECVD_COMMAND                       = new ResourceID( FACILITY, "RECVD_COMMAND" );
   public static final ResourceID ADDING_COMMAND                      = new ResourceID( FACILITY, "ADDING_COMMAND" );
   /**
    * Nothing in this file checks that a key exists in the bundle. A new message needs both a
    * constant here and a matching bundle entry, and a misspelt key string shows up only when the
    * message is looked up.
    */
   public static final ResourceID UPDATE_COMM_FAILURE                 = new ResourceID( FACILITY, "UPDATE_COMM_FAILURE" );
   public static final ResourceID UPDATE_DOWNLOAD_FAILURE             = new ResourceID( FACILITY, "UPDATE_DOWNLOAD_FAILURE" );
   public static final ResourceID UPDATE_REQUEST_ERR                  = new ResourceID( FACILITY, "UPDATE_REQUEST_ERR" );
   public static final ResourceID DISABLED_PENDING_DOWNLOAD           = new ResourceID( FACILITY, "DISABLED_PENDING_DOWNLOAD" );
   public static final ResourceID MANDATORY_PENDING_DOWNLOAD          = new ResourceID( FACILITY, "MANDATORY_PENDING_DOWNLOAD" );
   public static final ResourceID MANDATORY_PENDING_DOWNLOAD_WARNING  = new ResourceID( FACILITY, "MANDATORY_PENDING_DOWNLOAD_WARNING" );
   public static final ResourceID STATE_COPY_ERR                      = new ResourceID( FACILITY, "STATE_COPY_ERR" );
   /**
    * The key string has to stay identical to the bundle entry even where the constant name is
    * short. Renaming the constant is harmless, but changing the quoted string breaks the lookup.
    */
   public static final ResourceID UNKNOWN_CC                          = new ResourceID( FACILITY, "UNKNOWN_CC" );
   public static final ResourceID VERIFY_PROXY                        = new ResourceID( FACILITY, "VERIFY_PROXY" );
   public static final ResourceID CCR_SERVER                          = new ResourceID( FACILITY, "CCR_SERVER" );
   public static final ResourceID SERVER_ADDR_ERR                     = new ResourceID( FACILITY, "SERVER_ADDR_ERR" );
   public static final ResourceID RESOLVE_SERVER_ADDR                 = new ResourceID( FACILITY, "RESOLVE_SERVER_ADDR" );
   public static final ResourceID SERVER_ADDR_LOOKUP_ERR              = new ResourceID( FACILITY, "SERVER_ADDR_LOOKUP_ERR" );
   public static final ResourceID CONNECT_SERVER                      = new ResourceID( FACILITY, "CONNECT_SERVER" );
   public static final ResourceID REGISTERING                         = new ResourceID( FACILITY, "REGISTERING" );
   public static final ResourceID SERVER_CONNECT_ERR                  = new ResourceID( FACILITY, "SERVER_CONNECT_ERR" );
   public static final ResourceID NO_HOSTNAME                         = new ResourceID( FACILITY, "NO_HOSTNAME" );
   public static final ResourceID NO_ADDR_LOOKUP_ALLOWED              = new ResourceID( FACILITY, "NO_ADDR_LOOKUP_ALLOWED" );
   public static final ResourceID PROXY_ADDR_LOOKUP_ERR               = new ResourceID( FACILITY, "PROXY_ADDR_LOOKUP_ERR" );
   public static final ResourceID PROXY_SETTINGS                      = new ResourceID( FACILITY, "PROXY_SETTINGS" );
   public static final ResourceID NO_CONNECTIVITY                     = new ResourceID( FACILITY, "NO_CONNECTIVITY" );
   public static final ResourceID NO_PROXY                            = new ResourceID( FACILITY, "NO_PROXY" );
   /**
    * CMD_SUCCESS and CMD_FAIL are separate keys. Any argument values they take are supplied by the
    * caller that logs them, not fixed here.
    */
   public static final ResourceID CMD_SUCCESS                         = new ResourceID( FACILITY, "CMD_SUCCESS" );
   public static final ResourceID CMD_FAIL                            = new ResourceID( FACILITY, "CMD_FAIL" );
   public static final ResourceID TEST_URI_GET_ERR                    = new ResourceID( FACILITY, "TEST_URI_GET_ERR" );
   public static final ResourceID REQUEST_ERR                         = new ResourceID( FACILITY, "REQUEST_ERR" );
   public static final ResourceID MAND_PACKAGE_UNKNOWN_AVAIL_ERR      = new ResourceID( FACILITY, "MAND_PACKAGE_UNKNOWN_AVAIL_ERR" );
   public static final ResourceID INTERNAL_ERR                        = new ResourceID( FACILITY, "INTERNAL_ERR" );
   public static final ResourceID MAND_PACK_PENDING_DOWNLOAD          = new ResourceID( FACILITY, "MAND_PACK_PENDING_DOWNLOAD" );
   public static final ResourceID MAND_PACK_NAME_PENDING_DOWNLOAD     = new ResourceID( FACILITY, "MAND_PACK_NAME_PENDING_DOWNLOAD" );
   public static final ResourceID DISCOVERY_ERR                       = new ResourceID( FACILITY, "DISCOVERY_ERR" );
   /**
    * This key is distinct from CC_ESTABLISH_CENTRAL_COLLECTOR_ERR further down.
    * DesignateCentralCollectorCmd uses the CC_ one for its failure message, so editing this
    * entry's text does not change that command's error.
    */
   public static final ResourceID ESTABLISH_CENTRAL_COLLECTOR_ERR     = new ResourceID( FACILITY, "ESTABLISH_CENTRAL_COLLECTOR_ERR" );
   
   /**
    * SKIP_SERVER_ADDR_RESOLVE stands apart from the label keys that follow it.
    */
   public static final ResourceID SKIP_SERVER_ADDR_RESOLVE            = new ResourceID( FACILITY, "SKIP_SERVER_ADDR_RESOLVE" );
   /**
    * Each of the eight keys from START_TIME to TIME_ELAPSED has a _TOP counterpart below, listed
    * in the same order. The two sets are separate bundle entries, so changing the text of one does
    * not change its partner.
    */
   public static final ResourceID START_TIME                          = new ResourceID( FACILITY, "START_TIME" );
   public static final ResourceID SUBMIT_TIME                         = new ResourceID( FACILITY, "SUBMIT_TIME" );
   public static final ResourceID UPDATE_TIME                         = new ResourceID( FACILITY, "UPDATE_TIME" );
   public static final ResourceID SR_NUMBER                           = new ResourceID( FACILITY, "SR_NUMBER" );
   public static final ResourceID PACKAGE_NAME                        = new ResourceID( FACILITY, "PACKAGE_NAME" );
   public static final ResourceID STATUS                              = new ResourceID( FACILITY, "STATUS" );
   public static final ResourceID TOTAL_RESTARTS                      = new ResourceID( FACILITY, "TOTAL_RESTARTS" );
   public static final ResourceID TIME_ELAPSED                        = new ResourceID( FACILITY, "TIME_ELAPSED" );
   
   /**
    * This _TOP block mirrors the block above one for one, START_TIME_TOP through TIME_ELAPSED_TOP.
    * Adding a field to one block without the other leaves the sets unmatched.
    */
   public static final ResourceID START_TIME_TOP                      = new ResourceID( FACILITY, "START_TIME_TOP" );
   public static final ResourceID SUBMIT_TIME_TOP                     = new ResourceID( FACILITY, "SUBMIT_TIME_TOP" );
   public static final ResourceID UPDATE_TIME_TOP                     = new ResourceID( FACILITY, "UPDATE_TIME_TOP" );
   public static final ResourceID SR_NUMBER_TOP                       = new ResourceID( FACILITY, "SR_NUMBER_TOP" );
   public static final ResourceID PACKAGE_NAME_TOP                    = new ResourceID( FACILITY, "PACKAGE_NAME_TOP" );
   public static final ResourceID STATUS_TOP                          = new ResourceID( FACILITY, "STATUS_TOP" );
   public static final ResourceID TOTAL_RESTARTS_TOP                  = new ResourceID( FACILITY, "TOTAL_RESTARTS_TOP" );
   public static final ResourceID TIME_ELAPSED_TOP                    = new ResourceID( FACILITY, "TIME_ELAPSED_TOP" );
   
   /**
    * NO_UPLOAD_REQ and NO_COMP_UPLOAD_REQ differ only by the COMP part of the key. Each needs its
    * own bundle entry.
    */
   public static final ResourceID NO_UPLOAD_REQ                       = new ResourceID( FACILITY, "NO_UPLOAD_REQ" );

   public static final ResourceID NO_COMP_UPLOAD_REQ                  = new ResourceID( FACILITY, "NO_COMP_UPLOAD_REQ" );
   
   public static final ResourceID INVALID_STATE                       = new ResourceID( FACILITY, "INVALID_STATE" );
   public static final ResourceID CLEAR_FAILED                        = new ResourceID( FACILITY, "CLEAR_FAILED" );
   
   /**
    * EXIT_ERROR_WRAPPER is kept with the access and file errors that follow. All of these are
    * looked up the same way, by facility plus key string.
    */
   public static final ResourceID EXIT_ERROR_WRAPPER                  = new ResourceID( FACILITY, "EXIT_ERROR_WRAPPER" );
   public static final ResourceID ACCESS_DENIED                       = new ResourceID( FACILITY, "ACCESS_DENIED" );
   public static final ResourceID ERR_AUTHENTICATING_REGISTRATION     = new ResourceID( FACILITY, "ERR_AUTHENTICATING_REGISTRATION" );
   public static final ResourceID ERR_READING                         = new ResourceID( FACILITY, "ERR_READING" );
   public static final ResourceID ERR_WRITING                         = new ResourceID( FACILITY, "ERR_WRITING" );
   /**
    * The jar-related keys below are four separate entries: not found, create, I/O while creating
    * and I/O while closing. Each needs its own bundle text.
    */
   public static final ResourceID DISCONNECTED_CONFIG_ISDIR           = new ResourceID( FACILITY, "DISCONNECTED_CONFIG_ISDIR" );
   public static final ResourceID UPLOAD_DIR_ACCESS                   = new ResourceID( FACILITY, "UPLOAD_DIR_ACCESS" );
   public static final ResourceID JARFILE_NOT_FOUND                   = new ResourceID( FACILITY, "JARFILE_NOT_FOUND" );
   public static final ResourceID ERR_CREATING_JAR                    = new ResourceID( FACILITY, "ERR_CREATING_JAR" );
   public static final ResourceID IO_ERR_CREATING_JAR                 = new ResourceID( FACILITY, "IO_ERR_CREATING_JAR" );
   public static final ResourceID IO_ERR_CLOSING_JAR                  = new ResourceID( FACILITY, "IO_ERR_CLOSING_JAR" );
   
   public static final ResourceID CREATE_CONFIG_ERR                   = new ResourceID( FACILITY, "CREATE_CONFIG_ERR" );

   public static final ResourceID FILE_NOT_SPECIFIED                  = new ResourceID( FACILITY, "FILE_NOT_SPECIFIED" );
   /**
    * CC_PROLOG and CC_EPILOG, together with the CC_ keys between them, form one group sharing the
    * CC_ prefix. The prefix is part of the key string and must appear in the bundle too.
    */
   public static final ResourceID CC_PROLOG                           = new ResourceID( FACILITY, "CC_PROLOG" );
   public static final ResourceID CC_HOMES_TO_BE_COLLECTED_NOT_SETUP  = new ResourceID( FACILITY, "CC_HOMES_TO_BE_COLLECTED_NOT_SETUP" );
   public static final ResourceID CC_HOMES_TO_BE_COLLECTED_DISCONNECTED= new ResourceID( FACILITY, "CC_HOMES_TO_BE_COLLECTED_DISCONNECTED" );
   public static final ResourceID CC_HOMES_TO_BE_COLLECTED_UNAUTHORIZED= new ResourceID( FACILITY, "CC_HOMES_TO_BE_COLLECTED_UNAUTHORIZED" );
   public static final ResourceID CC_HOMES_TO_BE_COLLECTED_UNKNOWN    = new ResourceID( FACILITY, "CC_HOMES_TO_BE_COLLECTED_UNKNOWN" );
   /**
    * DesignateCentralCollectorCmd fetches this text with getMessage(rid, false) from a bundle
    * opened on the FACILITY name. It becomes the message of the
    * EstablishCentralCollectorCommandException thrown when designation fails.
    */
   public static final ResourceID CC_ESTABLISH_CENTRAL_COLLECTOR_ERR  = new ResourceID( FACILITY, "CC_ESTABLISH_CENTRAL_COLLECTOR_ERR" );
   public static final ResourceID CC_CENTRAL_PROPERTIES_ERR           = new ResourceID( FACILITY, "CC_CENTRAL_PROPERTIES_ERR" );
   public static final ResourceID CC_SHOW_CENTRAL_COLLECTOR_ERR       = new ResourceID( FACILITY, "CC_SHOW_CENTRAL_COLLECTOR_ERR" );
   public static final ResourceID CC_EPILOG                           = new ResourceID( FACILITY, "CC_EPILOG" );
   public static final ResourceID CC_NOTHING_TO_COLLECT               = new ResourceID( FACILITY, "CC_NOTHING_TO_COLLECT" );
   public static final ResourceID CC_COLLECTOR_DESCRIPTION            = new ResourceID( FACILITY, "CC_COLLECTOR_DESCRIPTION" );
   public static final ResourceID CC_MUST_BE_ROOT                     = new ResourceID( FACILITY, "CC_MUST_BE_ROOT" );
   
   /**
    * LIFECYCLE_ERR is the last key. New IDs can be added anywhere in the interface, since lookup
    * goes by key string and not by position.
    */
   public static final ResourceID LIFECYCLE_ERR                       = new ResourceID( FACILITY, "LIFECYCLE_ERR" );
 }
