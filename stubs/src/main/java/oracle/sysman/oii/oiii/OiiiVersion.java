// Stand-in for the installer's component version type (oracle.sysman.oii.oiii); oracle.sysman.ccr.dsf only
// names it as a parameter type and passes null.
package oracle.sysman.oii.oiii;

public class OiiiVersion
{
}
