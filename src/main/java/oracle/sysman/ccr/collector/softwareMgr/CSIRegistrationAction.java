package oracle.sysman.ccr.collector.softwareMgr;

import HTTPClient.ParseException;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.cmd.CSIRegistrationInfo;
import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.collector.collectionMgr.CollectionMgr;
import oracle.sysman.ccr.collector.security.AuthenticationFailure;
import oracle.sysman.ccr.collector.util.Hostname;
import oracle.sysman.ccr.collector.util.UplinkSystemConfig;
import oracle.sysman.ccr.common.FileReadException;
import oracle.sysman.ccr.common.FileWriteException;
import oracle.sysman.ccr.netmgr.EndPointAddr;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.OCMEndPoint;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This class encapsulates any registration action that is originated from UPDATES.XML download
 *
 */
public class CSIRegistrationAction extends ClientAction
{
	private String m_strCSI = null;	// Customer Support Identifier

	private String m_strCipherText = null;	// CipherToken

	/**
	 * Representation of Registration Action from UPDATES.XML data of getUpdates
	 *
	 * @throws SAXException
	 */
	CSIRegistrationAction(Attributes attrs) throws SAXException
	{
		// Both attributes are required. A null or empty value fails parsing with SAXException, so
		// no action is ever built with partial data.
		m_strCSI = attrs.getValue("CSI");
		if (m_strCSI == null || m_strCSI.length() == 0)
		{
			throw new SAXException("Missing CSI from CSIRegistrationAction");
		}

		m_strCipherText = attrs.getValue("REGISTRATION_CIPHER");
		if (m_strCipherText == null || m_strCipherText.length() == 0)
		{
			throw new SAXException("Missing CipherText in the CSIRegistrationAction");
		}
	}

	/**
	 * CSI registration
	 *
	 * @throws NetworkException
	 * @throws CommandException
	 */
	public void executeAction() throws NetworkException, CommandException
	{
		EndPointAddr eEndPointAddr = null;
        
        try {

            eEndPointAddr = UplinkSystemConfig.getOCMServiceEndPoint();
             // Checked before anything is persisted, so nothing is written when the endpoint is
             // unknown.
             if (eEndPointAddr == null)
            {
                throw new NetworkException("Oracle Configuration Manager endpoint unknown");
            }

            // persist branch, if persisted successfully, then register again with new key

            CSIRegistrationInfo rgInfo = CSIRegistrationInfo.persist(m_strCSI, m_strCipherText);

            // Register the processed cipher text
            String strHostname = Hostname.getHostname();
            // Registration uses the record returned by persist, so it runs only if persisting
            // succeeded without an exception.
            String strCCRRoot = Collector.getCCRRoot();
            String strConfigHome = Collector.getConfigHome();

            rgInfo.registerInstallation(new OCMEndPoint(eEndPointAddr), strHostname, strCCRRoot, strConfigHome);

            // Reached only after registerInstallation returns normally; any failure above skips
            // this clearing.
            CollectionMgr.getInstance().clearGCCollectionUpload();


        }
        catch (AuthenticationFailure f)
        {
            // Checked failures are wrapped here. Authentication and file errors become
            // CommandException with the cause kept; an endpoint parse error becomes
            // NetworkException with the parse error's message.
            throw new CommandException("Failed to re-register with CSI returned with getUpdates.", f);
        }
        catch (ParseException pe)
        {
            throw new NetworkException("OCM Endpoint is invalid: " + pe.getMessage());	
        }
		catch (FileWriteException fe)
		{
			throw new CommandException("Error encountered in updating configuration with Registration data.", fe);
		}
        catch(FileReadException fre)
        {
            throw new CommandException("Error encountered in updating configuration with Registration data.", fre);
        }
	}
}
