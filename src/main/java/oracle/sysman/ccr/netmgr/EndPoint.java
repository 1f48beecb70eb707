package oracle.sysman.ccr.netmgr;

import HTTPClient.ProtocolNotSuppException;

import java.util.Properties;

/**
 * A connection to the service as the network manager names it; the same as
 * oracle.sysman.ccr.common.network.EndPoint, so it can be handed to OCMEndPoint.
 */
public class EndPoint extends oracle.sysman.ccr.common.network.EndPoint
{
   public EndPoint(EndPointAddr addr, Properties proxyProps)
      throws ProtocolNotSuppException
   {
      super(addr, proxyProps);
   }
}
