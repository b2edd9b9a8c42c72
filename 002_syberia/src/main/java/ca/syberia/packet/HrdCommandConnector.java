/*
 * Passes each HrdCommandPacket on to whichever handler is currently set; setHandler swaps the
 * target, and with a null handler put silently drops packets.
 */
package ca.syberia.packet;

/*
Forwards HrdCommandPackets to a replaceable handler
*/

public class HrdCommandConnector  implements HrdCommandHandler {


    public HrdCommandConnector(HrdCommandHandler hrdCommandhandler) {
        handler= hrdCommandhandler;
    }


    public void setHandler(HrdCommandHandler hrdCommandhandler) {
        handler= hrdCommandhandler;
    }


	public void put(HrdCommandPacket pkt) {
		if(handler!=null)
			handler.put(pkt);
	}

private HrdCommandHandler handler;



}
