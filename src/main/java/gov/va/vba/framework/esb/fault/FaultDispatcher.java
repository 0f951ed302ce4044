/*
 * Turns a VbaWsFault into a SOAPFaultException for callers to throw, with the fault code qualified
 * by the vawss namespace.
 */
package gov.va.vba.framework.esb.fault;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPFault;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.soap.SOAPFaultException;

public class FaultDispatcher {
	/**
	 * Same namespace as SOAPParser.VAWSS_NS; with the vawss prefix, a code such as HDR is sent as
	 * vawss:HDR.
	 */
	private static final String FAULT_NS = "http://vbawebservices.vba.domain/vawss";

	/**
	 * The fault code is the VbaWsFault code and the fault string its message. A detail entry is
	 * added only when the detail is not empty.
	 */
	public static SOAPFaultException getFault(VbaWsFault vbaFault) {
		try {
			SOAPFault fault = SOAPFactory.newInstance().createFault(vbaFault.getMessage(),
					new QName(FAULT_NS, vbaFault.getCode(), "vawss"));
			if (vbaFault.getDetail() != null && !vbaFault.getDetail().isEmpty()) {
				fault.addDetail().addDetailEntry(new QName(FAULT_NS, "detail", "vawss"))
						.addTextNode(vbaFault.getDetail());
			}
			return new SOAPFaultException(fault);
		} catch (SOAPException e) {
			// The unchecked WebServiceException lets service methods call this without declaring
			// SOAPException.
			throw new WebServiceException(e);
		}
	}
}
