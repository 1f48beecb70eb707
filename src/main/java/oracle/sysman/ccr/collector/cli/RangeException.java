package oracle.sysman.ccr.collector.cli;

/**
 * A selected target number lies outside the listed range; the message is the number.
 */
class RangeException extends Exception
{
   RangeException(String message)
   {
      super(message);
   }
}
