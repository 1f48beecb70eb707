/*
 * Reads the installer's central inventory through OUI classes that are reached only by reflection,
 * so this package has no compile-time dependency on them. beginSession points OUI at an inventory
 * pointer file, then creates one inventory session object and initializes it. getInstallInventory
 * relies on that stored session, and so do the home, component and inventory-path queries built on
 * it; endSession closes the session. Reflection faults become the unchecked
 * DsfInternalErrorException. Failures raised inside OUI are mostly logged and turned into an
 * empty, false or null result, except in beginSession, where they become checked exceptions or a
 * false return.
 */
package oracle.sysman.ccr.dsf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

class DsfInventoryManager  implements IDsfInputSource
{
    /**
     * Inventory session object, created on the first beginSession and reused by later ones. It
     * stays null until then, and getInstallInventory calls methods on it, so beginSession must
     * come first.
     */
    private Object mOuiInvSession;
    /**
     * Platform separator, used to build the oraInst.loc path under the client root in
     * setOuiLocation.
     */
    private final static String FS = System.getProperty("file.separator");
    /**
     * Input source ID that stands in for a missing inventory. DsfInventoryManagerNoOuiInventory
     * returns the same value, so IDs from both classes compare equal.
     */
    static final String DEFAULT_OUI_INVENTORY_PLACEHOLDER = "default-oui-inventory-placeholder";

    /**
     * Asks OUI for an installed entry of the named component in the home at aTargetHomeInfo's
     * location, with no version bounds and exact matching off; any entry found gives true. Returns
     * false when no inventory is available and on every reflection or OUI error, which here are
     * printed or logged instead of rethrown.
     */
    public boolean isComponentOfThisName(Dsf aDsf,
                                         DsfHomeInfo aTargetHomeInfo,
                                         String aComponentName)
    {
        boolean isDbHome = false;
        Object areaInv = getInstallInventory(aDsf);
        if (areaInv == null)
        {
            return isDbHome;
        }

        try
        {
            // The version type is loaded only to build the method signature; no object of it is
            // created, and null is passed for both version bounds.
            Class version = Class.forName("oracle.sysman.oii.oiii.OiiiVersion");
            Method getInstalledInvEntry = areaInv.getClass().getDeclaredMethod("getInstalledInvEntry", new Class[]{String.class, version, version, boolean.class, String.class});

            // String compName, OiiiVersion maxVersion, OiiiVersion minVersion, boolean exactVersionCriterion, String oracleHomeName
            Object invEntry = getInstalledInvEntry.invoke(areaInv, new Object[]{aComponentName, null, null, new Boolean(false), aTargetHomeInfo.getLocation()});
            if (invEntry != null){
                isDbHome = true;
            }
        }
        catch (ClassNotFoundException cnfe)
        {
            cnfe.printStackTrace();
        }
        catch (SecurityException se)
        {
            se.printStackTrace();
        }
        catch (NoSuchMethodException nsme)
        {
            nsme.printStackTrace();
        }
        catch (IllegalArgumentException iae)
        {
            iae.printStackTrace();
        }
        catch (IllegalAccessException iae)
        {
            iae.printStackTrace();
        }
        catch (InvocationTargetException ite)
        {
            DsfUtil.log_it(aDsf, "oui threw exception in isDbHome: " + ite.getMessage(), false);
        }
        return isDbHome;
    }


    /**
     * This method initializes oui.
     *        If the oui inventory does not exist the method returns false, otherwise true.
     *
     */
    public boolean beginSession(Dsf aDsf)
            throws DsfInitializationException,
                   DsfInputSourceInputIsLockedException
    {
        try
        {
            // setOuiLocation throws when the client root is unset and otherwise returns true, so
            // the session is always set up once it returns.
            if (setOuiLocation(DsfTargetHome.getClientRoot()))
            {
                Class invSession = Class.forName("oracle.sysman.oii.oiic.OiicStandardInventorySession");
                // Only the first call builds the session; later calls initialize the same object
                // again.
                if (mOuiInvSession == null)
                {
                    Constructor newSession = invSession.getDeclaredConstructor(new Class[]{String.class, String.class});
                    mOuiInvSession = newSession.newInstance(new String[]{"dsf","10.3.7"});
                }

                Method beginSession = invSession.getDeclaredMethod("initSession", new Class[]{int.class});
                beginSession.invoke(mOuiInvSession, new Integer[]{new Integer(0)});
            }
        }
        catch (SecurityException se)
        {
            DsfUtil.log_it(aDsf, "oui reflection issue in beginSession: " + se.getMessage(), true);
            se.printStackTrace();
            // throwOuiReflectionErrors always throws, so none of these catch blocks reaches the
            // final return true.
            throwOuiReflectionErrors(se);
        }
        catch (NoSuchMethodException nsme)
        {
            DsfUtil.log_it(aDsf, "oui reflection issue in beginSession: " + nsme.getMessage(), true);
            nsme.printStackTrace();
            throwOuiReflectionErrors(nsme);
        }
        catch (ClassNotFoundException cnfe)
        {
            DsfUtil.log_it(aDsf, "oui reflection issue in beginSession: " + cnfe.getMessage(), true);
            cnfe.printStackTrace();
            throwOuiReflectionErrors(cnfe);
        }
        catch (IllegalArgumentException iae)
        {
            DsfUtil.log_it(aDsf, "oui reflection issue in beginSession: " + iae.getMessage(), true);
            iae.printStackTrace();
            throwOuiReflectionErrors(iae);
        }
        catch (InstantiationException ie)
        {
            DsfUtil.log_it(aDsf, "oui reflection issue in beginSession: " + ie.getMessage(), true);
            ie.printStackTrace();
            throwOuiReflectionErrors(ie);
        }
        catch (IllegalAccessException iae)
        {
            DsfUtil.log_it(aDsf, "oui reflection issue in beginSession: " + iae.getMessage(), true);
            iae.printStackTrace();
            throwOuiReflectionErrors(iae);
        }
        catch (InvocationTargetException ite)
        {
            // Target exceptions are matched by class name because the OUI types are not visible at
            // compile time. A missing inventory means there is nothing to read, so false is
            // returned instead of failing. A held inventory lock maps to the checked locked
            // exception, and anything else becomes a DsfInitializationException.
            if (ite.getTargetException().getClass().getName().equals("oracle.sysman.oii.oiii.OiiiInventoryDoesNotExistException"))
            {
                return false;
            }
            else if (ite.getTargetException().getClass().getName().equals("oracle.sysman.oii.oiit.OiitTargetLockNotAvailableException"))
            {
                throw new DsfInputSourceInputIsLockedException(DsfUtil.getMessageBundle().getMessage(DsfMsgID.DSF_INPUT_SOURCE_INPUT_IS_LOCKED, false));
            }
            else
            {
                DsfUtil.log_it(aDsf, "oui invocation error in beginSession: " + ite.getMessage() + " : " + ite.getTargetException().getMessage(), true);
                ite.printStackTrace();
                throwOuiInvocationErrors(ite);
            }
        }
        return true;
    }

    /**
     * This method ends a previous initialization of oui.
     *
     */
    public void endSession()
    {
        // Does nothing if beginSession never created a session. An exception raised inside OUI's
        // endSession is ignored, while a reflection fault still throws DsfInternalErrorException.
        if (mOuiInvSession != null)
        {
            try
            {
                Method beginSession = mOuiInvSession.getClass().getDeclaredMethod("endSession", (Class[])null);
                beginSession.invoke(mOuiInvSession, (Object[])null);
            }
            catch (SecurityException se)
            {
                throwOuiReflectionErrors(se);
            }
            catch (NoSuchMethodException nsme)
            {
                throwOuiReflectionErrors(nsme);
            }
            catch (IllegalArgumentException iae)
            {
                throwOuiReflectionErrors(iae);
            }
            catch (IllegalAccessException iae)
            {
                throwOuiReflectionErrors(iae);
            }
            catch (InvocationTargetException ite)
            {
                /* swallow */
            }
        }
    }

    /**
     * This method returns a List of the oracle homes installed on this system that are owned by the user
     * and contain the OCM component.
     */
    public List getOwnedTargetHomesWithOCMComponent(Dsf aDsf) throws IOException
    {
        List ownedOracleHomes = new ArrayList();

        try
        {
            Object areaInv = getInstallInventory(aDsf);
            if (areaInv == null)
            {
                // No inventory means no homes, so an empty list is returned rather than null.
                return ownedOracleHomes;
            }

            // get central inventory location
            String centInvLoc = getCentralInventoryPath(aDsf, areaInv);

            List orclHomes = (List)(areaInv.getClass().getDeclaredMethod("getHomes", (Class[])null).invoke(areaInv, (Object[])null));
            Class areaInv13 = Class.forName("oracle.sysman.oii.oiii.OiiiAreaInventory");
            Class orclHomeObj = Class.forName("oracle.sysman.oii.oiii.OiiiOracleHomeInfo");
            Method getIndex = orclHomeObj.getDeclaredMethod("getIndex", (Class[])null);
            Method getLocation = orclHomeObj.getDeclaredMethod("getLocation", (Class[])null);
            Method invMthdFindCompInRange = areaInv13.getDeclaredMethod("findCompInRange", new Class[]{int.class, String.class, String.class, String.class});

            Method invMthdGetTopLevelComps = areaInv13.getDeclaredMethod("getTopLevelComps", new Class[]{int.class});
            Method getName = orclHomeObj.getDeclaredMethod("getName", (Class[])null);
            // A home is kept only when the current user owns its directory, OUI gave it an index
            // other than -1, the CCR component is found in it, and it has at least one top-level
            // component. For example, an owned home that holds the CCR component but reports no
            // top-level components is skipped.
            for ( int i = 0; i < orclHomes.size(); i++ )
            {
                Object orclHome = orclHomes.get(i);
                int index = ((Integer)(getIndex.invoke(orclHome, (Object[])null))).intValue();
                String orclHomeLoc = (String)(getLocation.invoke(orclHome, (Object[])null));

                Object ccrMiAdr = invMthdFindCompInRange.invoke(areaInv, new Object[]
                    {new Integer(index), "oracle.sysman.ccr", null, null}); // find CCR component

                // get top level components
                Vector vtopComps = (Vector)invMthdGetTopLevelComps.invoke(areaInv, new Object[]{new Integer(index)});

                if (DsfUtil.iOwn(new File(orclHomeLoc)) && index != -1 && ccrMiAdr != null) // check the target home is owned by the user and ccr exists in the oracle home
                {
                    if (vtopComps.size() != 0)
                    {
                        String orclHomeType = (String)getName.invoke(orclHome, (Object[])null);
                        // Each kept home becomes a DsfTargetHome carrying its location, its OUI
                        // name and the central inventory root, with this manager as its input
                        // source.
                        ownedOracleHomes.add(new DsfTargetHome(aDsf, new DsfHomeInfo(orclHomeLoc, orclHomeType, centInvLoc), this));
                    }
                }
            }
        }
        catch (SecurityException se)
        {
            throwOuiReflectionErrors(se);
        }
        catch (NoSuchMethodException nsme)
        {
            throwOuiReflectionErrors(nsme);
        }
        catch (IllegalArgumentException iae)
        {
            throwOuiReflectionErrors(iae);
        }
        catch (IllegalAccessException iae)
        {
            throwOuiReflectionErrors(iae);
        }
        catch (InvocationTargetException ite)
        {
            // An exception raised inside OUI ends the loop early; the homes collected before it
            // are still returned.
            DsfUtil.log_it(aDsf, "oui call in getOwnedTargetHomesWithOCMComponent threw an exception " + ite.getMessage(), false);
        }
        catch (ClassNotFoundException cnfe)
        {
            throwOuiReflectionErrors(cnfe);
        }

        return ownedOracleHomes;
    }

    ////----------------- // // IDsfInputSource methods // ////--------------------

    public String getInputSourceID(Dsf aDsf)
    {
        // Gives "" when no inventory is available, and null when OUI fails while reading the area
        // root.
        return getCentralInventoryRoot(aDsf);
    }

    public String getDefaultPlaceholderInputSourceID()
    {
        return DEFAULT_OUI_INVENTORY_PLACEHOLDER;
    }

    /**
     * Compares the ID with inventory_loc in the system-wide oraInst.loc pointer file, whose
     * location depends on os.name. The match is exact string equality: with
     * inventory_loc=/opt/inv, the ID /opt/inv gives true but /opt/inv/ gives false. A missing
     * file, a missing key or a read error gives false.
     */
    public boolean isDefaultInputSourceID(String aInputSourceID)
    {
        boolean isDefaultInputLoc = false;
        String oraInstFile = "/etc/oraInst.loc";
        if (System.getProperty("os.name").equalsIgnoreCase("Solaris")  || System.getProperty("os.name").equalsIgnoreCase("SunOS"))
        {
            oraInstFile = "/var/opt/oracle/oraInst.loc";
        }

        File oraInstLoc = new File(oraInstFile);
        if (oraInstLoc.exists())
        {
            FileInputStream oraInstLocFIS = null;
            Properties oraInstProps = null;
            try
            {
                oraInstProps = new Properties();
                oraInstLocFIS = new FileInputStream(oraInstLoc);
                oraInstProps.load(oraInstLocFIS);

                String oraInstLocAbsPath = oraInstProps.getProperty("inventory_loc");
                if (aInputSourceID.equals(oraInstLocAbsPath))
                {
                    isDefaultInputLoc = true;
                }
            }
            catch (FileNotFoundException fnfe)
            {
                isDefaultInputLoc = false;
            }
            catch (IOException ioe)
            {
                isDefaultInputLoc = false;
            }
            finally
            {
                // The stream is closed on every path; a close failure is ignored because the
                // result is already decided.
                try
                {
                    if (oraInstLocFIS != null)
                    {
                        oraInstLocFIS.close();
                    }
                }
                catch (IOException ioex)
                {
                    /* ignore */
                }
            }
        }

        return isDefaultInputLoc;
    }

    /**
     * Marks this as a real inventory source, unlike DsfInventoryManagerNoOuiInventory.
     */
    public boolean isPlaceholder()
    {
        return false;
    }


    /**
     * This method returns the central inventory as an Object instance of oiii.OiiiAreaInventory.
     *
     */
    private Object getInstallInventory(Dsf aDsf)
    {
        // Goes from the session to its install area control, then to that control's install
        // inventory, so it needs mOuiInvSession from beginSession. Returns null only when an OUI
        // call throws, since every reflection fault rethrows.
        try
        {
            Method areaCtrl = mOuiInvSession.getClass().getDeclaredMethod("getInstallAreaControl", (Class[])null);
            Object tac = areaCtrl.invoke(mOuiInvSession, (Object[])null);

            Method invInstance = tac.getClass().getDeclaredMethod("getInstallInventory", (Class[])null);

            Object areaInv = invInstance.invoke(tac, (Object[])null);
            return areaInv;
        }
        catch (java.lang.SecurityException se)
        {
            DsfUtil.log_it(aDsf, "oui reflection issue in getInstallInventory: " + se.getMessage(), true);
            se.printStackTrace();
            throwOuiReflectionErrors(se);
        }
        catch (NoSuchMethodException nsme)
        {
            DsfUtil.log_it(aDsf, "oui reflection issue in getInstallInventory: " + nsme.getMessage(), true);
            nsme.printStackTrace();
            throwOuiReflectionErrors(nsme);
        }
        catch (IllegalArgumentException iae)
        {
            DsfUtil.log_it(aDsf, "oui reflection issue in getInstallInventory: " + iae.getMessage(), true);
            iae.printStackTrace();
            throwOuiReflectionErrors(iae);
        }
        catch (IllegalAccessException iae)
        {
            DsfUtil.log_it(aDsf, "oui reflection issue in getInstallInventory: " + iae.getMessage(), true);
            iae.printStackTrace();
            throwOuiReflectionErrors(iae);
        }
        catch (InvocationTargetException ite)
        {
            DsfUtil.log_it(aDsf, "getInstallInventory threw an exception " + ite.getMessage(), false);
        }
        return null;
    }

    /**
     * This method returns the central inventory location.
     *
     */
    private String getCentralInventoryPath(Dsf aDsf, Object inv)
    {
        // Reads the root path through the inventory's area control; null is returned only when an
        // OUI call throws.
        try
        {
            Class areaInv13 = Class.forName("oracle.sysman.oii.oiii.OiiiAreaInventory");
            Method areaCtrl = areaInv13.getDeclaredMethod("getAreaControl", (Class[])null);
            Object tac = areaCtrl.invoke(inv, (Object[])null);

            Class tactl = Class.forName("oracle.sysman.oii.oiii.OiiiTargetAreaControl");
            Method areaRoot = tactl.getDeclaredMethod("getAreaRoot", (Class[])null);

            return ((String)areaRoot.invoke(tac, (Object[])null));
        }
        catch (java.lang.SecurityException se)
        {
            throwOuiReflectionErrors(se);
        }
        catch (NoSuchMethodException nsme)
        {
            throwOuiReflectionErrors(nsme);
        }
        catch (IllegalArgumentException iae)
        {
            throwOuiReflectionErrors(iae);
        }
        catch (IllegalAccessException iae)
        {
            throwOuiReflectionErrors(iae);
        }
        catch (InvocationTargetException ite)
        {
            DsfUtil.log_it(aDsf, "oui call in getCentralInventoryPath threw an exception " + ite.getMessage(), false);
        }
        catch (ClassNotFoundException cnfe)
        {
            throwOuiReflectionErrors(cnfe);
        }
        return null;
    }

    /**
     * This method returns the installation area root.
     *
     */
    private String getCentralInventoryRoot(Dsf aDsf)
    {
        Object inv = getInstallInventory(aDsf);
        if (inv == null)
        {
            return "";
        }
        else
        {
            return getCentralInventoryPath(aDsf, inv);
        }
    }


    /**
     * This method sets the property to locate oui on the customer's system.
     */
    private boolean setOuiLocation(String aCcrRoot) throws DsfInitializationException
    {
        // An unset client root is a configuration error rather than a missing inventory, so it
        // throws instead of returning false.
        if (aCcrRoot == null || aCcrRoot.equals(""))
        {
            throw new DsfInitializationException(DsfUtil.getMessageBundle().getMessage(DsfMsgID.DSF_CCR_HOME_NOT_DEFINED, false));
        }

        boolean hasClientInstalled = true;
        // An invPtrLoc already set in this JVM takes precedence. Otherwise <root>/oraInst.loc is
        // used if it exists; for example, root /opt/ccr gives /opt/ccr/oraInst.loc. If neither
        // applies, the property stays unset. The property is process-wide, so it affects every
        // later OUI session.
        String opo = System.getProperty("oracle.installer.invPtrLoc");
        if((opo == null) || opo.equals(""))
        {
            File commonInv = new File(aCcrRoot + FS + "oraInst.loc");
            if(commonInv.exists())
            {
                System.setProperty("oracle.installer.invPtrLoc", commonInv.getPath());
            }
        }
        return hasClientInstalled;
    }

    /**
     * Always throws. The exception is unchecked, so callers need not declare it, and its message
     * carries the reflection exception's class name and text.
     */
    private void throwOuiReflectionErrors(Exception anException)
    {
        throw new DsfInternalErrorException(
                    DsfUtil.getMessageBundle().getMessage(
                        DsfMsgID.DSF_INTERNAL_ERROR, false,
                        new String[]{"OUI threw: "
                                     + anException.getClass().getName() + " - "
                                     + anException.getMessage()}));
    }

    /**
     * Always throws the checked DsfInitializationException with the DSF_OUI_ERROR message, naming
     * the class and message of the exception passed in.
     */
    private void throwOuiInvocationErrors(Exception anException)
            throws DsfInitializationException
    {
        throw new DsfInitializationException(
                    DsfUtil.getMessageBundle().getMessage(
                        DsfMsgID.DSF_OUI_ERROR, false,
                        new String[]{anException.getClass().getName()
                                     + " - "
                                     + anException.getMessage()}));
    }

}
