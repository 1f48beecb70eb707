/*
 * Checked exception whose message describes a missing or unparsable diagnostic metadata or check
 * file.
 */
package oracle.sysman.gcagent.addon.ocheck;

/**
  * DiagParser exception
  * 
  */
public class DiagParserException extends Exception {
    /**
     * Callers of the parser log or print this message via getMessage().
     */
    public DiagParserException(String msg){
        super(msg);
     }

    public DiagParserException(){
         super();
     }
}
