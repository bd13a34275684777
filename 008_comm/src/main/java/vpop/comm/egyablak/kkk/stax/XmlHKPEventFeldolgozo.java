/*
 * Pulls the MessageNumber, Event, EventDetail and EventData texts out of an event message body
 * into an HKPEvent, using a StAX cursor over the string. Elements are matched by local name only,
 * at any depth. A later element with the same name overwrites the earlier value.
 */
package vpop.comm.egyablak.kkk.stax;

import java.io.StringReader;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Esemény üzenetek feldolgozása: a törzsből HKPEvent objektumot állít elő.
 */
public class XmlHKPEventFeldolgozo {
	
	private static final Log log = LogFactory.getLog(XmlHKPEventFeldolgozo.class);
	
	private static final String MESSAGENUMBER = "MessageNumber";
	private static final String EVENT = "Event";
	private static final String EVENTDETAIL = "EventDetail";
	private static final String EVENTDATA = "EventData";
	
	public XmlHKPEventFeldolgozo() {
		
	}
	
	public HKPEvent feldolgoz(String body) throws XMLStreamException {
		
		HKPEvent hKPEvent = new HKPEvent();
		
		XMLInputFactory factory = XMLInputFactory.newInstance();
		// külső entitások feloldásának tiltása
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		// egy mező szövege egy eseményben érkezik
		factory.setProperty(XMLInputFactory.IS_COALESCING, Boolean.TRUE);
        XMLStreamReader parser = factory.createXMLStreamReader(new StringReader(body));
        int event;
        try {
        	// localName names the element whose text is being read. It is cleared at every end
        	// tag, so whitespace between elements, and text that follows a nested child, are
        	// ignored. Example: in <Event>A<x/>B</Event> only "A" is stored.
        	String localName = "";
            for(event = parser.next(); event != XMLStreamConstants.END_DOCUMENT; event = parser.next())
            	switch(event)
                {
                case XMLStreamConstants.START_ELEMENT:
                	localName = parser.getLocalName();
                    break;

                case XMLStreamConstants.END_ELEMENT:
                	localName = "";
                    break;

                case XMLStreamConstants.CHARACTERS:
                	
                	if(MESSAGENUMBER.equals(localName)) {
                		hKPEvent.setMessageNumber(parser.getText());
                	}
                	if(EVENT.equals(localName)) {
                		hKPEvent.setEvent(parser.getText());
                	}
                	if(EVENTDETAIL.equals(localName)) {
                		hKPEvent.setEventDetail(parser.getText());
                	}
                	if(EVENTDATA.equals(localName)) {
                		hKPEvent.setEventData(parser.getText());
                	}
                    break;
                }
            return hKPEvent;
        }
        finally
        {
            if(parser != null)
                parser.close();
        }
	
	
    }


}
