/*
 * Declares what a supplier of DSF session inputs must provide; DsfTargetHome delegates its
 * component-name check here, and only when it was built with an input source.
 */
package oracle.sysman.ccr.dsf;

import java.io.IOException;
import java.util.List;

/**
 * Represents the entity that supplies inputs to the creation of a
 * DsfSession object.
 */
interface IDsfInputSource
{
  boolean beginSession(final Dsf dsf)
     throws DsfInitializationException, DsfInputSourceInputIsLockedException;
  void endSession() throws DsfInitializationException;
  List getOwnedTargetHomesWithOCMComponent(final Dsf dsf)
     throws IOException;
  String getInputSourceID(final Dsf dsf);
  /**
   * A home built without an input source never reaches this method, so its component-name check
   * simply answers false.
   */
  boolean isComponentOfThisName(final Dsf dsf,
                                final DsfHomeInfo homeInfo,
                                final String componentName);
  String getDefaultPlaceholderInputSourceID();
  boolean isDefaultInputSourceID(final String id);
  boolean isPlaceholder();
}
