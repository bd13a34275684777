/*
 * Converts between a VPEnvelopeHeader plus a body stream and the VPEnvelope XML, using StAX in
 * both directions. makeEnvelope writes events in a fixed order: the header elements, then the
 * body. A binary body goes around the event writer and is Base64-encoded straight into the output
 * stream between the BinaryData tags. getVPEnvelopeHeader reads only as far as the end of the
 * header, maps the known vp elements onto the model, skips the rest and then checks the required
 * values. makeEnvelope closes its streams, while getVPEnvelopeHeader leaves its stream to the
 * caller.
 */
package hu.gov.taltatia.ebt.client.sdk.xml.envelope;

import hu.gov.taltatia.ebt.client.sdk.exception.SdkMessageException;
import hu.gov.taltatia.ebt.client.sdk.model.VPEnvelopeHeader;

import java.io.BufferedWriter;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.XMLEvent;

import org.apache.commons.codec.binary.Base64OutputStream;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Writes and reads the VPEnvelope: a vp:Header (MessageID, RelatesTo, MessageType, From, To,
 * OnBehalfOf, Created, then optional Properties and Transformations) and a vp:Body holding either
 * the message's XML or a vp:BinaryData element with the Base64 of a binary body. It is the format
 * the message intermediary's VPEnvelopeAkcioRunner writes.
 */
public class VPEnveloper {

    /**
     * Every element is written in this namespace and is recognised only in it; header children in
     * any other namespace are skipped.
     */
    public static final String VP_NAMESPACE = "http://schemas.vam.gov.hu/VPEnvelope/1.0";
    private static final String VP_PREFIX = "vp";
    private static final String VPENVELOPE = "VPEnvelope";
    private static final String HEADER = "Header";
    private static final String MESSAGEID = "MessageID";
    private static final String RELATESTO = "RelatesTo";
    private static final String MESSAGETYPE = "MessageType";
    private static final String FROM = "From";
    private static final String TO = "To";
    private static final String ONBEHALFOF = "OnBehalfOf";
    private static final String CREATED = "Created";
    private static final String BODY = "Body";
    private static final String BINARYDATA = "BinaryData";
    /**
     * Used both in the XML declaration and as the writer's byte encoding, so the declared encoding
     * and the actual one agree.
     */
    private static final String ENCODING = "UTF-8";

    /**
     * Reads the header of an envelope; the caller closes the stream.
     *
     * @throws SdkMessageException when the stream is not a VPEnvelope or its header lacks
     *         MessageID, MessageType, To or Created
     */
    public static VPEnvelopeHeader getVPEnvelopeHeader(InputStream in) {
        try {
            XMLStreamReader reader = createInputFactory().createXMLStreamReader(in);
            // nextTag skips whitespace and comments and throws on other text, so after these calls
            // the reader stands on the first two start tags.
            reader.nextTag();
            expect(reader, VPENVELOPE);
            reader.nextTag();
            expect(reader, HEADER);

            VPEnvelopeHeader header = new VPEnvelopeHeader();
            // The loop stops at the first END_ELEMENT, which is the end of Header, because
            // getElementText or skipElement consumes each child up to its own end tag; the Body is
            // never read.
            while (reader.nextTag() == XMLStreamConstants.START_ELEMENT) {
                // A non-vp element maps to "", which matches no branch and is skipped, even when
                // its local name is, say, MessageID.
                String name = VP_NAMESPACE.equals(reader.getNamespaceURI()) ? reader.getLocalName() : "";
                // A repeated element overwrites the earlier value, so the last occurrence wins.
                if (MESSAGEID.equals(name)) {
                    // getElementText throws when the element has child elements, and that ends up
                    // as SdkMessageException; trimming happens before the prefix is stripped.
                    header.setMessageID(reader.getElementText().trim());
                } else if (RELATESTO.equals(name)) {
                    header.setRelatesTo(reader.getElementText().trim());
                } else if (MESSAGETYPE.equals(name)) {
                    header.setMessageType(reader.getElementText().trim());
                } else if (FROM.equals(name)) {
                    header.setFrom(reader.getElementText().trim());
                } else if (TO.equals(name)) {
                    header.setTo(reader.getElementText().trim());
                } else if (ONBEHALFOF.equals(name)) {
                    header.setOnBehalfOf(reader.getElementText().trim());
                } else if (CREATED.equals(name)) {
                    header.setCreated(reader.getElementText().trim());
                } else {
                    // Properties, Transformations: not part of the header model
                    skipElement(reader);
                }
            }

            // Checked after the loop, so the order of the header elements does not matter. A blank
            // element trims to "" and fails like a missing one, and a MessageID of just "uuid:"
            // strips to "" and fails too.
            require(header.getMessageIDRaw(), MESSAGEID);
            require(header.getMessageType(), MESSAGETYPE);
            require(header.getTo(), TO);
            require(header.getCreated(), CREATED);
            return header;
        } catch (XMLStreamException e) {
            // Malformed XML, an early end of stream and unexpected text between tags all end up
            // here.
            throw new SdkMessageException("VPEnvelope cannot be read: " + e.getMessage(), "sdk_vpenveloper.invalid_envelope", e);
        }
    }

    /**
     * Writes an envelope with the given header around the body, then closes both streams. The
     * body is either XML, embedded without its prolog, or (binary) any bytes, embedded as
     * vp:BinaryData. Unset header values are left out.
     *
     * @throws SdkMessageException when an XML body is not well-formed
     */
    public static void makeEnvelope(VPEnvelopeHeader header, InputStream body, boolean binary, OutputStream out) throws IOException {
        try {
            XMLEventFactory events = XMLEventFactory.newInstance();
            // The writer does not close out, which lets the binary branch write Base64 bytes to
            // out directly once the writer has been flushed.
            Writer writer = new BufferedWriter(new OutputStreamWriter(out, ENCODING));
            XMLEventWriter ew = XMLOutputFactory.newInstance().createXMLEventWriter(writer);

            ew.add(events.createStartDocument(ENCODING));
            ew.add(events.createStartElement(VP_PREFIX, VP_NAMESPACE, VPENVELOPE));
            // The writer does not repair namespaces, so without this event the vp prefix would be
            // used undeclared; the child elements rely on this declaration.
            ew.add(events.createNamespace(VP_PREFIX, VP_NAMESPACE));
            ew.add(events.createStartElement(VP_PREFIX, VP_NAMESPACE, HEADER));
            // The prefix is put back here, so the raw "abc" is written as "uuid:abc"; a null id
            // leaves the element out.
            addElement(ew, events, MESSAGEID, header.getMessageIDRaw() == null ? null : VPEnvelopeHeader.UUID_PREFIX + header.getMessageIDRaw());
            addElement(ew, events, RELATESTO, header.getRelatesToRaw() == null ? null : VPEnvelopeHeader.UUID_PREFIX + header.getRelatesToRaw());
            // No required value is checked when writing, so a header without To still gives an
            // envelope that getVPEnvelopeHeader would reject.
            addElement(ew, events, MESSAGETYPE, header.getMessageType());
            addElement(ew, events, FROM, header.getFrom());
            addElement(ew, events, TO, header.getTo());
            addElement(ew, events, ONBEHALFOF, header.getOnBehalfOf());
            addElement(ew, events, CREATED, header.getCreated());
            ew.add(events.createEndElement(VP_PREFIX, VP_NAMESPACE, HEADER));
            ew.add(events.createStartElement(VP_PREFIX, VP_NAMESPACE, BODY));

            if (binary) {
                ew.add(events.createStartElement(VP_PREFIX, VP_NAMESPACE, BINARYDATA));
                // closes the start tag and pushes all markup to out before the Base64 bytes go there
                ew.add(events.createCharacters(""));
                // Both flushes are needed, first the event writer and then the BufferedWriter;
                // otherwise markup still buffered would reach out after the Base64 bytes.
                ew.flush();
                writer.flush();
                // Base64OutputStream.close closes the stream it wraps; this wrapper turns that
                // close into a flush, so out stays open for the closing tags.
                OutputStream keepOpen = new FilterOutputStream(out) {
                    @Override
                    public void close() throws IOException {
                        flush();
                    }
                };
                OutputStream base64 = new Base64OutputStream(keepOpen);
                IOUtils.copy(body, base64);
                // Closing writes the last group, padded to four characters, which would otherwise
                // be lost. The default Base64OutputStream also breaks lines every 76 characters
                // with CRLF.
                base64.close();
                // The event writer is still inside BinaryData's content, so this end tag follows
                // the raw Base64 bytes correctly.
                ew.add(events.createEndElement(VP_PREFIX, VP_NAMESPACE, BINARYDATA));
            } else {
                // The body is parsed and copied event by event, so a malformed body throws midway,
                // after part of the envelope has already been written.
                copyRootElement(createInputFactory().createXMLEventReader(body), ew);
            }

            ew.add(events.createEndElement(VP_PREFIX, VP_NAMESPACE, BODY));
            ew.add(events.createEndElement(VP_PREFIX, VP_NAMESPACE, VPENVELOPE));
            ew.add(events.createEndDocument());
            ew.flush();
            // XMLEventWriter.close does not close the underlying writer, so it is flushed
            // explicitly before the finally block closes out.
            ew.close();
            writer.flush();
        } catch (XMLStreamException e) {
            throw new SdkMessageException("VPEnvelope cannot be written: " + e.getMessage(), "sdk_vpenveloper.invalid_body", e);
        } finally {
            // out is closed directly, on success and on failure alike, so after a failure any text
            // still buffered in writer is never written.
            IOUtils.closeQuietly(body);
            IOUtils.closeQuietly(out);
        }
    }

    private static XMLInputFactory createInputFactory() {
        XMLInputFactory factory = XMLInputFactory.newInstance();
        // Both the header reader and the reader that copies the XML body come from here, so
        // neither resolves external entities.
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        return factory;
    }

    private static void expect(XMLStreamReader reader, String localName) {
        // Compares the namespace as well as the name, so a VPEnvelope root in another namespace is
        // rejected.
        if (!VP_NAMESPACE.equals(reader.getNamespaceURI()) || !localName.equals(reader.getLocalName())) {
            throw new SdkMessageException("Not a VPEnvelope: " + localName + " expected, found " + reader.getName(), "sdk_vpenveloper.invalid_envelope");
        }
    }

    private static void require(String value, String element) {
        // Treats null and "" alike.
        if (StringUtils.isEmpty(value)) {
            throw new SdkMessageException("VPEnvelope header has no " + element, "sdk_vpenveloper.missing_header_element");
        }
    }

    private static void skipElement(XMLStreamReader reader) throws XMLStreamException {
        // Called while the reader stands on a START_ELEMENT, with depth counting open elements. It
        // returns on the matching end tag. For <a><b/></a>, b's start makes it 2, b's end 1 and
        // a's end 0.
        int depth = 1;
        while (depth > 0) {
            int event = reader.next();
            if (event == XMLStreamConstants.START_ELEMENT) {
                depth++;
            } else if (event == XMLStreamConstants.END_ELEMENT) {
                depth--;
            }
        }
    }

    private static void addElement(XMLEventWriter ew, XMLEventFactory events, String element, String value) throws XMLStreamException {
        // Null means unset and writes nothing, but an empty string still writes an empty element.
        if (value != null) {
            ew.add(events.createStartElement(VP_PREFIX, VP_NAMESPACE, element));
            ew.add(events.createCharacters(value));
            ew.add(events.createEndElement(VP_PREFIX, VP_NAMESPACE, element));
        }
    }

    /**
     * Copies the root element with its content; the prolog and anything after the root are left
     * out.
     */
    private static void copyRootElement(XMLEventReader reader, XMLEventWriter ew) throws XMLStreamException {
        // Events before the root, such as the declaration and comments, arrive at depth 0 and are
        // dropped, as are trailing comments and the body's EndDocument, which would otherwise
        // clash with the envelope's own. For <r><c/></r>, r's start is written at 1, c's start at
        // 2, and c's end is written and brings it to 1; r's end is written and brings it to 0.
        int depth = 0;
        while (reader.hasNext()) {
            XMLEvent event = reader.nextEvent();
            if (event.isStartElement()) {
                depth++;
            }
            if (depth > 0) {
                ew.add(event);
            }
            if (event.isEndElement()) {
                depth--;
            }
        }
        // Closing the event reader does not close body; makeEnvelope's finally block closes it.
        reader.close();
    }
}
