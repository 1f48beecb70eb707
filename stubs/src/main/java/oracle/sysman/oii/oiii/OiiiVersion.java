// Stand-in for the installer's component version type (oracle.sysman.oii.oiii); 003_dsf only
// names it as a parameter type and passes null.
package oracle.sysman.oii.oiii;

public class OiiiVersion
{
}
