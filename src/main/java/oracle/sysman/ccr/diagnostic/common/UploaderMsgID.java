/*
 * Names the messages of the upload command. Each ResourceID pairs the Uploader bundle's base name
 * with a key, and Logger or MessageBundle turn it into text by looking the key up in that bundle.
 */
package oracle.sysman.ccr.diagnostic.common;

import oracle.sysman.ccr.common.ResourceID;

/**
 * Message IDs of the Uploader facility. Each key string equals its field name.
 */
public interface UploaderMsgID
{
   /**
    * Every ID below carries this as its facility, so it must equal the base name under which the
    * Uploader bundle is found.
    */
   public static final String FACILITY = "oracle.sysman.ccr.diagnostic.common.Uploader";

   /**
    * Keys are matched as exact strings at lookup time, so renaming a key here without the bundle
    * entry fails only when the message is shown, not at compile time.
    */
   public static final ResourceID INVALID_COMMAND_QUAL = new ResourceID(FACILITY, "INVALID_COMMAND_QUAL");
   public static final ResourceID ALREADY_UPLOADED = new ResourceID(FACILITY, "ALREADY_UPLOADED");
   public static final ResourceID CONNECTING = new ResourceID(FACILITY, "CONNECTING");
   public static final ResourceID DIAGNOSTIC_ENDPOINT_ERROR = new ResourceID(FACILITY, "DIAGNOSTIC_ENDPOINT_ERROR");
   public static final ResourceID INVALID_COMMAND_NO_FILE = new ResourceID(FACILITY, "INVALID_COMMAND_NO_FILE");
   public static final ResourceID INVALID_COMMAND_NO_SR = new ResourceID(FACILITY, "INVALID_COMMAND_NO_SR");
   public static final ResourceID INVALID_COMMAND_NO_SR_FILE = new ResourceID(FACILITY, "INVALID_COMMAND_NO_SR_FILE");
   public static final ResourceID INVALID_SR_FORMAT = new ResourceID(FACILITY, "INVALID_SR_FORMAT");
   public static final ResourceID INVALID_UPLOAD_STATE = new ResourceID(FACILITY, "INVALID_UPLOAD_STATE");
   /**
    * The prompt texts are fetched like any other message, through the same facility and key
    * lookup.
    */
   public static final ResourceID ML_PASSWORD_PROMPT = new ResourceID(FACILITY, "ML_PASSWORD_PROMPT");
   public static final ResourceID ML_USERNAME_PROMPT = new ResourceID(FACILITY, "ML_USERNAME_PROMPT");
   public static final ResourceID NO_SUCH_REQ = new ResourceID(FACILITY, "NO_SUCH_REQ");
   public static final ResourceID NO_SUCH_REQ_RESTART = new ResourceID(FACILITY, "NO_SUCH_REQ_RESTART");
   public static final ResourceID PACKAGE_MODIFIED_ERR = new ResourceID(FACILITY, "PACKAGE_MODIFIED_ERR");
   public static final ResourceID RESTARTING_UPLOAD = new ResourceID(FACILITY, "RESTARTING_UPLOAD");
   public static final ResourceID STARTING_UPLOAD = new ResourceID(FACILITY, "STARTING_UPLOAD");
   /**
    * Although it names a state error, this ID belongs to the Uploader facility, unlike
    * DiagnosticMsgID.STATE_ACCESS_ERROR, so the two state errors are looked up in different
    * bundles.
    */
   public static final ResourceID STATE_CREATION_ERROR = new ResourceID(FACILITY, "STATE_CREATION_ERROR");
   public static final ResourceID UPLOAD_REQUEST_EXISTS = new ResourceID(FACILITY, "UPLOAD_REQUEST_EXISTS");
}
