/*
 * Wraps a stored message's XML body in a VPEnvelope document and writes the result back to
 * storage. The envelope carries a header built from the message record plus schema and channel
 * lookups, and a body copied event by event from the parsed input or stitched together from stored
 * XML pieces. The body can be gzip-compressed and Base64-encoded, and an AttachmentEnvelope can
 * carry the message's attachments. runAkcio reads boolean switches from the action parameters,
 * picks a destination (a new blob row for stitched pieces, or an in-memory buffer written over the
 * current message XML) and calls copyMessage, which emits the envelope strictly in document order.
 * The injected logic and date beans must be set before a run.
 */
package vpop.kkk.kozvetito.workflow.engine;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.XMLEvent;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Base64OutputStream;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.MessageSource;

import vpop.comm.egyablak.kkk.dao.FeldolgozContext;
import vpop.comm.egyablak.kkk.stax.TransformationTag;
import vpop.kkk.euc.dto.Csatorna;
import vpop.kkk.euc.dto.Sema;
import vpop.kkk.kozvetito.dto.CsatolmanyDTO;
import vpop.kkk.kozvetito.dto.UzenetDTO;
import vpop.kkk.kozvetito.dto.UzenetXmlDTO;
import vpop.kkk.kozvetito.dto.WorkflowAkcioDTO;
import vpop.kkk.kozvetito.dto.WorkflowAkcioParamDTO;
import vpop.kkk.kozvetito.logic.EucSelectLogic;
import vpop.kkk.kozvetito.logic.UzenetLogic;
import vpop.kkk.kozvetito.utils.DateUtils;
import vpop.kkk.kozvetito.utils.XmlUtils;
import vpop.kkk.kozvetito.xml.XmlPartConcat;

public class VPEnvelopeAkcioRunner implements AkcioRunner {
    private static final Log log = LogFactory.getLog(VPEnvelopeAkcioRunner.class);
    /**
     * Names for the outer envelope; every element in it is written with the vp prefix, which is
     * bound to this namespace on the root element.
     */
    protected final static String VP_NAMESPACE = "http://schemas.vam.gov.hu/VPEnvelope/1.0";
    protected final static String VP_PREFIX = "vp";
    protected final static String VPENVELOPE = "VPEnvelope";
    protected final static String VPHEADER = "Header";
    protected final static String MESSAGEID = "MessageID";
    protected final static String RELATESTO = "RelatesTo";
    protected final static String MESSAGETYPE = "MessageType";
    protected final static String FROM = "From";
    protected final static String TO = "To";
    protected final static String ONBEHALFOF = "OnBehalfOf";
    protected final static String CREATED = "Created";
    protected final static String VPBODY = "Body";
    protected final static String PROPERTIES = "Properties";
    protected final static String PROPERTY = "Property";
    protected final static String NAME_ATTR = "name";
    protected final static String PRIORITY = "Priority";
    protected final static String TRANSFORMATIONS = "Transformations";
    protected final static String TRANSFORMATION = "Transformation";
    protected final static String TRANSFORMATION_PARAMETER = "TransformationParameter";
    protected final static String BODY_BINARYDATA = "BinaryData";
    
    /**
     * Names for the nested attachment envelope, used only when the attachment switch is on.
     */
    protected final static String AE_NAMESPACE = "http://schemas.vam.gov.hu/AttachmentEnvelope/1.0";
    protected final static String AE_PREFIX = "ae";
    protected final static String AEENVELOPE = "AttachmentEnvelope";
    protected final static String AEHEADERS = "AttachmentHeaders";
    protected final static String AEHEADER = "AttachmentHeader";
    protected final static String ATTACHMENT_ID = "AttachmentID";
    protected final static String ATTACHMENT_MIMETYPE = "MimeType";
    protected final static String ATTACHMENT_FORMAT = "Format";
    protected final static String ATTACHMENT_NAME = "Name";
    protected final static String ATTACHMENT_COMMENT = "Comment";
    protected final static String AEBODY = "Body";
    protected final static String AECONTENTS = "AttachmentContents";
    protected final static String AECONTENT = "AttachmentContent";
    protected final static String AE_ID_ATTR = "attachmentID";
    protected final static String ATTACHMENT_XMLDATA = "XmlData";
    protected final static String ATTACHMENT_BINARYDATA = "BinaryData";
    /**
     * Always prepended to RelatesTo, and to MessageID only when the UUID switch is on.
     */
    protected final static String UUID_PREFIX = "uuid:";
    
    /**
     * Action parameter names read by runAkcio through getBooleanParameter; each switch is false
     * when its parameter is absent.
     */
    public final static String ATTACHMENT_NEEDED_PARAM = "csatolmanySzukseges";
    public final static String IS_REPLY_PARAM = "valaszUzenetGeneralas";
    public final static String RELOAD_PARAM = "ujraOlvasasSzukseges";
    public final static String ENEVELOPING_NOT_NEEDED_PARAM = "boritekolasNemSzukseges";
    public final static String DARABOK_RAGASZT_PARAM = "darabokRagasztasa";
    public final static String ZIPPED_BODY_INPUT_PARAM = "zippedBodyInput";
    public final static String ZIPPED_BODY_OUTPUT_PARAM = "zippedBodyOutput";
    public final static String PUT_PRIORITY_PARAM="prioritasKuldottXmlben";
    public final static String PUT_UUID_PARAM = "messageIdUuidPrefixKell";
    
    protected UzenetLogic uzenetLogic;
    protected EucSelectLogic eucSelectLogic;
    protected DateUtils dateUtils;
    protected MessageSource errorMessages;
    /**
     * Passed to Base64.encodeBase64 as the chunking flag for binary attachments; when true, the
     * encoded text is broken into lines.
     */
    protected boolean chunk = false;
    /**
     * Used for the outer writer and the XML declaration; null falls back to the platform default
     * charset and a declaration without an encoding. A zipped body is always written as UTF-8,
     * whatever this value is.
     */
    protected String encoding = "utf-8";

    /**
     * No per-action setup is needed; all behaviour comes from the parameters read in runAkcio.
     */
    @Override
    public void init(WorkflowAkcioDTO akcio) {
    }

    @Override
    public AkcioRunnerResult runAkcio(WorkflowAkcioDTO akcio, WorkflowContext workflowContext) {
        try {
            boolean attachNeeded = getBooleanParameter(akcio, ATTACHMENT_NEEDED_PARAM, false);
            boolean isReply = getBooleanParameter(akcio, IS_REPLY_PARAM, false);
            boolean isReload = getBooleanParameter(akcio, RELOAD_PARAM, false);
            boolean isEnvelopingNotNeeded = getBooleanParameter(akcio, ENEVELOPING_NOT_NEEDED_PARAM, false);
            boolean darabokRagasztasa = getBooleanParameter(akcio, DARABOK_RAGASZT_PARAM, false);
            boolean zippedBodyOutput = getBooleanParameter(akcio, ZIPPED_BODY_OUTPUT_PARAM, false);
            boolean zippedBodyInput = getBooleanParameter(akcio, ZIPPED_BODY_INPUT_PARAM, false);
            boolean putPriority = getBooleanParameter(akcio, PUT_PRIORITY_PARAM, false);
            boolean putUUID = getBooleanParameter(akcio, PUT_UUID_PARAM, false);
            // Returns success at once, without loading the message or clearing the parsing
            // context.
            if (isEnvelopingNotNeeded) {
                return new AkcioRunnerResult("Siker");
            }
            UzenetDTO uzenet = workflowContext.getParsingContext().getUzenet();
            // Replaces the parsing-context copy with the stored record, so the header reflects
            // persisted values.
            if (isReload) {
                uzenet = getUzenetLogic().getUzenet(uzenet.getId());
            }
            
            InputStream inp = null;
            ByteArrayOutputStream baos = null;
            FeldolgozContext outputMessageContext = null;
            // In stitching mode inp stays null, because copyMessage reads the pieces from storage
            // instead of from the parsed input.
            if (darabokRagasztasa) {
                outputMessageContext = new FeldolgozContext();
                UzenetXmlDTO uzenetXml = new UzenetXmlDTO();
                uzenetXml.setUzenetId(uzenet.getId());
                // The envelope becomes a new XML row placed right after the current one; for
                // example, position 3 gives a new row at 4. It starts with null content, and its
                // blob is then filled through the context.
                uzenetXml.setPosition(uzenet.getUzenetXml().getPosition()+1);
                uzenetXml.setContentType("text/xml");
                uzenetXml.setXml(null);
                this.getUzenetLogic().updateUzenetXml(uzenetXml, outputMessageContext);
                // Streams the envelope straight into the blob from its first byte (JDBC blob
                // positions count from 1), so the stitched document is never held whole in memory.
                outputMessageContext.outputStream = outputMessageContext.blob.setBinaryStream(1L);
                log.debug("bodyContext.outputStream: " + outputMessageContext.outputStream);
                try {
                    copyMessage(uzenet, inp, outputMessageContext.outputStream, attachNeeded, isReply, darabokRagasztasa, 
                            zippedBodyInput, zippedBodyOutput, putPriority, putUUID);
                    // The message points to the new row only after the copy has finished without
                    // an exception.
                    uzenet.setUzenetXml(uzenetXml);
                } finally {
                    // Flushing and closing in finally releases the blob stream even when copying
                    // fails.
                    if (outputMessageContext!=null && outputMessageContext.outputStream!=null) {
                        outputMessageContext.outputStream.flush();
                        outputMessageContext.outputStream.close();
                    }
                }
            } else {
                // The non-stitched path buffers the whole envelope in memory and then overwrites
                // the XML row of the workflow context's message.
                inp = workflowContext.getParsingContext().getNewInputStream();
                baos = new ByteArrayOutputStream();
                copyMessage(uzenet, inp, baos, attachNeeded, isReply, darabokRagasztasa, 
                        zippedBodyInput, zippedBodyOutput, putPriority, putUUID);
                inp.close();
                UzenetXmlDTO uzenetXml = workflowContext.getUzenet().getUzenetXml();
                uzenetXml.setContentType("text/xml");
                uzenetXml.setXml(baos.toByteArray());
                this.getUzenetLogic().updateUzenetXml(uzenetXml);
            }
            // The parsing context still describes the unwrapped input, so it is cleared once the
            // stored XML has been replaced.
            workflowContext.clearParsingContext();
            return new AkcioRunnerResult("Siker");
        } catch (XMLStreamException ex) {
            log.error(ex.getMessage(), ex);
            return new AkcioRunnerResult(WorkflowEngine.RENDSZERHIBA_KIMENET, "envelope.xml_config_error", ex.getMessage(), ex);
        } catch (IOException ex) {
            log.error(ex.getMessage(), ex);
            return new AkcioRunnerResult(WorkflowEngine.RENDSZERHIBA_KIMENET, "envelope.xml_config_error", ex.getMessage(), ex);
        } catch (SQLException ex) {
            log.error(ex.getMessage(), ex);
            throw new RuntimeException(ex);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Writes the complete envelope to out, flushing it but never closing it, so the caller keeps
     * ownership. inp is read only when darabolas is false.
     */
    public void copyMessage(UzenetDTO uzenet, InputStream inp, OutputStream out,
            boolean attachNeeded, boolean isReply, boolean darabolas, 
            boolean zippedBodyInput, boolean zippedBodyOutput, boolean putPriority,
            boolean putUUID) throws XMLStreamException, IOException, Exception {
        XMLOutputFactory outFactory = XMLOutputFactory.newInstance();
        XMLEventFactory eventFactory = XMLEventFactory.newInstance();
        Writer writer = null;
        if (encoding!=null) {
            writer = new BufferedWriter(new OutputStreamWriter(out,encoding));
        } else {
            writer = new BufferedWriter(new OutputStreamWriter(out));
        }
        XMLEventWriter ew = outFactory.createXMLEventWriter(writer);
        if (encoding!=null) {
            ew.add(eventFactory.createStartDocument(encoding));
        } else {
            ew.add(eventFactory.createStartDocument());
        }
        // The namespace event follows its start element so that the prefix is declared on the root
        // element.
        ew.add(eventFactory.createStartElement(VP_PREFIX, VP_NAMESPACE, VPENVELOPE));
        ew.add(eventFactory.createNamespace(VP_PREFIX, VP_NAMESPACE));
        ew.add(eventFactory.createStartElement(VP_PREFIX, VP_NAMESPACE, VPHEADER));
        addHeaderContents(ew, eventFactory, uzenet, isReply, zippedBodyOutput, putPriority, putUUID);
        ew.add(eventFactory.createEndElement(VP_PREFIX, VP_NAMESPACE, VPHEADER));
        ew.add(eventFactory.createStartElement(VP_PREFIX, VP_NAMESPACE, VPBODY));

        // Stays empty when attachments are off, so the same list can be reused later for the
        // contents section.
        List<CsatolmanyDTO> csatolmanyok = new ArrayList<CsatolmanyDTO>();
        if (attachNeeded) {
            ew.add(eventFactory.createStartElement(AE_PREFIX, AE_NAMESPACE, AEENVELOPE));
            ew.add(eventFactory.createNamespace(AE_PREFIX, AE_NAMESPACE));
            ew.add(eventFactory.createStartElement(AE_PREFIX, AE_NAMESPACE, AEHEADERS));
            
            // Headers are written before the body and contents after it; both sections use the
            // attachment's position as its ID, so they match.
            csatolmanyok = this.getUzenetLogic().selectCsatolmany(uzenet.getId());
            // An empty list still produces an empty AttachmentHeaders element.
            if (csatolmanyok.size()>0) {
                for (CsatolmanyDTO csatolmany:csatolmanyok) {
                    ew.add(eventFactory.createStartElement(AE_PREFIX, AE_NAMESPACE, AEHEADER));
                    this.addElement(ew, eventFactory, AE_PREFIX, AE_NAMESPACE, ATTACHMENT_ID, String.valueOf(csatolmany.getPozicio()));
                    this.addElement(ew, eventFactory, AE_PREFIX, AE_NAMESPACE, ATTACHMENT_MIMETYPE, csatolmany.getMimeType());
                    this.addElement(ew, eventFactory, AE_PREFIX, AE_NAMESPACE, ATTACHMENT_FORMAT, csatolmany.getTextFormatum());
                    this.addElement(ew, eventFactory, AE_PREFIX, AE_NAMESPACE, ATTACHMENT_NAME, csatolmany.getNev());
                    this.addElement(ew, eventFactory, AE_PREFIX, AE_NAMESPACE, ATTACHMENT_COMMENT, csatolmany.getMegjegyzes());
                    ew.add(eventFactory.createEndElement(AE_PREFIX, AE_NAMESPACE, AEHEADER));
                }
            }
            ew.add(eventFactory.createEndElement(AE_PREFIX, AE_NAMESPACE, AEHEADERS));
            ew.add(eventFactory.createStartElement(AE_PREFIX, AE_NAMESPACE, AEBODY));
        }
        Base64OutputStream base64EncOut = null;
        GZIPOutputStream gzipOut = null;
        XMLEventWriter ewBody = null;
        Writer bodyWriter = null;
        // A zipped body runs through a second writer chain: XML writer, then UTF-8, then gzip,
        // then Base64, then out. Its bytes land inside BinaryData. Base64 characters need no XML
        // escaping.
        if (zippedBodyOutput) {
            ew.add(eventFactory.createStartElement(VP_PREFIX, VP_NAMESPACE, BODY_BINARYDATA));
            // The empty text event makes the writer close the BinaryData start tag. The flushes
            // that follow push all outer markup into out before any raw Base64 bytes are written
            // there.
            ew.add(eventFactory.createCharacters(""));
            ew.flush();
            writer.flush();
            out.flush();
            // keeps the underlying stream open when the gzip/base64 chain is closed
            OutputStream guard = new FilterOutputStream(out) {
               public void close() throws IOException { flush(); }
            };
            base64EncOut = new Base64OutputStream(guard);
            gzipOut = new GZIPOutputStream(base64EncOut);
            bodyWriter = new BufferedWriter(new OutputStreamWriter(gzipOut,"utf-8"));
            // No start-document event goes into this writer; copyBody never forwards one either,
            // so the compressed body has no XML declaration.
            ewBody = outFactory.createXMLEventWriter(bodyWriter); 
        } else {
            ewBody = ew;
        }
        XMLInputFactory inFactory = XMLInputFactory.newInstance();
        // Turns off external entity resolution for the input reader.
        inFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        XMLEventReader er = null;
        if (!darabolas) {
            er = inFactory.createXMLEventReader(inp);
            copyBody(er, ewBody);
            er.close();
        } else {
            // Loads the pieces for this message's order tag and user, starting from its XML
            // position.
            List<UzenetXmlDTO> uzenetXmlList = getUzenetLogic().getUzenetXmlDarabok(uzenet.getOrderTag(), 
                    uzenet.getFelhasznaloAzon(), uzenet.getUzenetXml().getPosition(), true);
            
            for (int i=0;i<uzenetXmlList.size();i++) {
                // Each piece is told whether it is first or last; with three pieces, i=0 is first,
                // i=2 is last, and i=1 is neither.
                XmlPartConcat xmlPartConcat = new XmlPartConcat(uzenetXmlList.get(i),ewBody,i==0,i==uzenetXmlList.size()-1);                    
                XMLInputFactory partInFactory = xmlPartConcat.createXMLInputFactory();
                XMLEventReader partReader = partInFactory.createXMLEventReader(uzenetXmlList.get(i).getInputStream());                  
                List<TransformationTag> trafos = new ArrayList<TransformationTag>();
                // Describes incoming pieces as Base64 over gzip so that processBody can undo these
                // steps; the list is rebuilt for every piece.
                if (zippedBodyInput) {
                    trafos.add(new TransformationTag("Base64Data"));
                    TransformationTag compr = new TransformationTag("Compression");
                    compr.addParameter("CompressionFormat", "Gzip");
                    trafos.add(compr);
                }
                // Skips to the piece's first start element and hands the reader to processBody,
                // which consumes the rest. A piece with no start element adds nothing.
                while (partReader.hasNext()) {
                    XMLEvent ev = partReader.nextEvent();
                    if (ev.isStartElement()) {
                        log.debug("StartElement: " + ev.asStartElement().getName());
                        xmlPartConcat.processBody(partReader, trafos, ev.asStartElement());
                        break;
                    }
                }
                partReader.close();
                // Closing a StAX reader does not close its source, so the piece's stream is closed
                // separately.
                uzenetXmlList.get(i).getInputStream().close();
            }
        }
        // The order matters. Flushing the XML writer and the character writer pushes text into
        // gzip. finish writes the gzip trailer. close then reaches the Base64 stream, which emits
        // its final group and padding, while the guard only flushes. Only after all that can the
        // BinaryData end tag follow in the outer stream.
        if (zippedBodyOutput) {
            ewBody.flush();
            bodyWriter.flush();
            gzipOut.finish();
            gzipOut.close();
            ew.add(eventFactory.createEndElement(VP_PREFIX, VP_NAMESPACE, BODY_BINARYDATA));
        }
        
        if (attachNeeded) {
            ew.add(eventFactory.createEndElement(AE_PREFIX, AE_NAMESPACE, AEBODY));
            ew.add(eventFactory.createStartElement(AE_PREFIX, AE_NAMESPACE, AECONTENTS));
            
            if (csatolmanyok.size()>0) {
                for (CsatolmanyDTO csatolmany:csatolmanyok) {
                    Attribute attribute = eventFactory.createAttribute(AE_ID_ATTR, String.valueOf(csatolmany.getPozicio()));
                    // The attachmentID attribute is unprefixed, and no extra namespace is declared
                    // on the element.
                    ew.add(eventFactory.createStartElement(AE_PREFIX, AE_NAMESPACE, AECONTENT, Collections.singletonList(attribute).iterator(), new ArrayList().iterator()));
                    if (csatolmany.getFormatum().equals("XML")) {
                        ew.add(eventFactory.createStartElement(AE_PREFIX, AE_NAMESPACE, ATTACHMENT_XMLDATA));
                        // XML attachments are decoded with the platform default charset and
                        // written as escaped character data, not as nested elements.
                        ew.add(eventFactory.createCharacters(new String(csatolmany.getCsatolmany())));
                        ew.add(eventFactory.createEndElement(AE_PREFIX, AE_NAMESPACE, ATTACHMENT_XMLDATA));
                    } else {
                        ew.add(eventFactory.createStartElement(AE_PREFIX, AE_NAMESPACE, ATTACHMENT_BINARYDATA));
                        // All other formats are Base64-encoded, using the chunk setting.
                        ew.add(eventFactory.createCharacters(new String(Base64.encodeBase64(csatolmany.getCsatolmany(),this.chunk))));
                        ew.add(eventFactory.createEndElement(AE_PREFIX, AE_NAMESPACE, ATTACHMENT_BINARYDATA));
                    }
                    ew.add(eventFactory.createEndElement(AE_PREFIX, AE_NAMESPACE, AECONTENT));
                }
            }
            
            ew.add(eventFactory.createEndElement(AE_PREFIX, AE_NAMESPACE, AECONTENTS));
            ew.add(eventFactory.createEndElement(AE_PREFIX, AE_NAMESPACE, AEENVELOPE));
        }
        // Closes the body, the root and the document in reverse order of opening.
        ew.add(eventFactory.createEndElement(VP_PREFIX, VP_NAMESPACE, VPBODY));
        ew.add(eventFactory.createEndElement(VP_PREFIX, VP_NAMESPACE, VPENVELOPE));
        ew.add(eventFactory.createEndDocument());

        // Closing the event writer leaves the underlying writer open; the final flush moves its
        // buffered characters into out.
        ew.flush();
        ew.close();
        writer.flush();
    }

    /**
     * The element is always written, and it is empty when value is null.
     */
    protected void addElement(XMLEventWriter ew,
            XMLEventFactory eventFactory, String prefix, String namespace,
            String element, String value) throws XMLStreamException {
        ew.add(eventFactory.createStartElement(prefix, namespace, element));
        if (value != null) {
            ew.add(eventFactory.createCharacters(value));
        }
        ew.add(eventFactory.createEndElement(prefix, namespace, element));
    }

    /**
     * The name attribute must come directly after the start element, or the writer cannot attach
     * it.
     */
    protected void addProperty(XMLEventWriter ew,
            XMLEventFactory eventFactory, String prefix, String namespace,
            String attr, String attrValue) throws XMLStreamException {
        ew.add(eventFactory.createStartElement(prefix, namespace, PROPERTY));
        ew.add(eventFactory.createAttribute(NAME_ATTR, attr));
        if (attrValue != null) {
            ew.add(eventFactory.createCharacters(attrValue));
        }
        ew.add(eventFactory.createEndElement(prefix, namespace, PROPERTY));
    }

    /**
     * Schema and channel are looked up as of the message's submission time. Element order is
     * MessageID, optional RelatesTo, MessageType, From, To, OnBehalfOf (not in replies), Created,
     * optional Properties, then optional Transformations.
     */
    protected void addHeaderContents(XMLEventWriter ew, XMLEventFactory eventFactory, 
            UzenetDTO uzenet, boolean isReply, boolean zippedBody, boolean putPriority,
            boolean putUUID) 
            throws XMLStreamException {
        Sema sema = getEucSelectLogic().getSema(uzenet.getSemaAzon(), null, null, uzenet.getBekuldesTS());
        Csatorna csatorna = getEucSelectLogic().selectCsatorna(uzenet.getCsatornaAzon(), uzenet.getBekuldesTS());
        // A guid such as abc becomes uuid:abc only when putUUID is set.
        this.addElement(ew, eventFactory, VP_PREFIX, VP_NAMESPACE, MESSAGEID, (putUUID ? UUID_PREFIX:"") + uzenet.getGuid());
        if (uzenet.getRefGuid() != null) {
            this.addElement(ew, eventFactory, VP_PREFIX, VP_NAMESPACE, RELATESTO, UUID_PREFIX + uzenet.getRefGuid());
        }
        this.addElement(ew, eventFactory, VP_PREFIX, VP_NAMESPACE, MESSAGETYPE, sema.getNev());
        // A reply reverses the direction: the channel's technical name becomes the sender, and the
        // user becomes the recipient.
        if (!isReply) {
            if (uzenet.getKuldo()==null) {
                // With no stored sender, user 42 is written as user:42.
                this.addElement(ew, eventFactory, VP_PREFIX, VP_NAMESPACE, FROM, 
                        "user:"+uzenet.getFelhasznaloAzon());
            } else {
                this.addElement(ew, eventFactory, VP_PREFIX, VP_NAMESPACE, FROM, 
                        uzenet.getKuldo());
            }
            this.addElement(ew, eventFactory, VP_PREFIX, VP_NAMESPACE, TO, 
                    csatorna.getTechnev());
            this.addElement(ew, eventFactory, VP_PREFIX, VP_NAMESPACE, ONBEHALFOF, 
                    XmlUtils.encode(uzenet.getKepviseltUgyfel()));
        } else {
            this.addElement(ew, eventFactory, VP_PREFIX, VP_NAMESPACE, FROM, 
                    csatorna.getTechnev());
            this.addElement(ew, eventFactory, VP_PREFIX, VP_NAMESPACE, TO, 
                    "user:"+uzenet.getFelhasznaloAzon());
        }
        // Created is the time the envelope is built, not the submission time.
        this.addElement(ew, eventFactory, VP_PREFIX, VP_NAMESPACE, CREATED, 
                getDateUtils().toXsdDateTime(System.currentTimeMillis()));
        if (putPriority) {
            ew.add(eventFactory.createStartElement(VP_PREFIX, VP_NAMESPACE, PROPERTIES));
            this.addProperty(ew, eventFactory, VP_PREFIX, VP_NAMESPACE, PRIORITY, ""+uzenet.getPriority());
            ew.add(eventFactory.createEndElement(VP_PREFIX, VP_NAMESPACE, PROPERTIES));
        }
        addTransformations(ew, eventFactory, uzenet, zippedBody);
    }
    
    /**
     * Declares the same Base64-over-gzip encoding that copyMessage applies when the zipped-output
     * switch is set; it writes nothing otherwise.
     */
    protected void addTransformations(XMLEventWriter ew, XMLEventFactory eventFactory, 
            UzenetDTO uzenet, boolean zippedBody) throws XMLStreamException {
        if (zippedBody) {
            ew.add(eventFactory.createStartElement(VP_PREFIX, VP_NAMESPACE, TRANSFORMATIONS));
                ew.add(eventFactory.createStartElement(VP_PREFIX, VP_NAMESPACE, TRANSFORMATION));
                    ew.add(eventFactory.createAttribute(NAME_ATTR, "Base64Data"));
                ew.add(eventFactory.createEndElement(VP_PREFIX, VP_NAMESPACE, TRANSFORMATION));
                ew.add(eventFactory.createStartElement(VP_PREFIX, VP_NAMESPACE, TRANSFORMATION));
                    ew.add(eventFactory.createAttribute(NAME_ATTR, "Compression"));
                    ew.add(eventFactory.createStartElement(VP_PREFIX, VP_NAMESPACE, TRANSFORMATION_PARAMETER));
                    ew.add(eventFactory.createAttribute(NAME_ATTR, "CompressionFormat"));
                    ew.add(eventFactory.createCharacters("Gzip"));
                    ew.add(eventFactory.createEndElement(VP_PREFIX, VP_NAMESPACE, TRANSFORMATION_PARAMETER));
                ew.add(eventFactory.createEndElement(VP_PREFIX, VP_NAMESPACE, TRANSFORMATION));
            ew.add(eventFactory.createEndElement(VP_PREFIX, VP_NAMESPACE, TRANSFORMATIONS));
        }
    }

    /**
     * Copies only the root element's subtree by tracking element depth. For <?xml?><a><b/></a>,
     * the start-document event is dropped at depth 0; <a>, <b>, </b> and </a> are written as the
     * depth goes 1, 2, 1, 0; and the end-document event is dropped. Events rejected by
     * eventCondition are not counted.
     */
    protected void copyBody(XMLEventReader er, XMLEventWriter ew) throws XMLStreamException {
        int count = 0;
        while (er.hasNext()) {
            XMLEvent ev = er.nextEvent();
            if (eventCondition(ev)) {
                if (ev.isStartElement()) {
                    count++;
                }
                if (count>0) {
                    ew.add(ev);
                }
                if (ev.isEndElement()) {
                    count--;
                }
            }
        }
    }

    /**
     * The value is compared with true ignoring case; a present parameter with any other value, or
     * with null, gives false, and the default applies only when the parameter is absent.
     */
    protected boolean getBooleanParameter(WorkflowAkcioDTO akcio, String param, boolean defaultValue) {
        WorkflowAkcioParamDTO wap = akcio.getParameter(param);
        if (wap != null) {
            String str = wap.getErtek();
            return (str != null && "true".equals(str.toLowerCase()));
        }
        return defaultValue;
    }

    /**
     * Subclasses can override this to drop body events; the base class keeps every event.
     */
    protected boolean eventCondition(XMLEvent ev) {
        return true;
    }

    public void setUzenetLogic(UzenetLogic uzenetLogic) {
        this.uzenetLogic = uzenetLogic;
    }

    public UzenetLogic getUzenetLogic() {
        return uzenetLogic;
    }

    public void setEucSelectLogic(EucSelectLogic eucSelectLogic) {
        this.eucSelectLogic = eucSelectLogic;
    }

    public EucSelectLogic getEucSelectLogic() {
        return eucSelectLogic;
    }

    public void setDateUtils(DateUtils dateUtils) {
        this.dateUtils = dateUtils;
    }

    public DateUtils getDateUtils() {
        return dateUtils;
    }


    public void setErrorMessages(MessageSource errorMessages) {
        this.errorMessages = errorMessages;
    }

    public MessageSource getErrorMessages() {
        return errorMessages;
    }
    
    /**
     * Null is accepted and means the platform default charset.
     */
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }
    
    public String getEncoding() {
        return this.encoding;
    }
    
    public void setChunk(boolean chunk) {
        this.chunk = chunk;
    }
    
    public boolean isChunk() {
        return this.chunk;
    }
}
