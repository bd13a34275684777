/*
 * Carries one queued message between the messaging layer and the rest of the program. It holds a
 * numeric id, message and correlation ids, JMS factory and queue names, group and report flags,
 * message descriptor fields, a free-form property map, and the payload as a stream with its
 * length. Most members are plain accessors, but three setters derive other fields: the two id
 * setters convert to upper case, setFeedback picks mqTipus and feedbackCode from the numeric
 * feedback, and setMsgType fills msgTypeCode. Because setFeedback overwrites mqTipus, call
 * setMqTipus afterwards if a different type must stick.
 */
package vpop.kkk.kozvetito.dto;

import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import vpop.kkk.kozvetito.mq.utils.MQUtils;

public class MQUzenetDTO {

    /**
     * Short codes stored in mqTipus; setFeedback chooses among them, and any value can also be set
     * directly through setMqTipus.
     */
    public final static String MQ_TIPUS_MSG = "MSG";
    public final static String MQ_TIPUS_COA = "COA";
    public final static String MQ_TIPUS_COD = "COD";
    public final static String MQ_TIPUS_EXC = "EXC";
    public final static String MQ_TIPUS_EXP = "EXP";
    public final static String MQ_TIPUS_NAN = "NAN";
    public final static String MQ_TIPUS_PAN = "PAN";

    private long kozvUzenetId;
    private String mqMessageId;
    private String mqCorrelationId;
    private boolean ugyfelKuldte;
    private String mqTipus;
    private String jmsFactoryName;
    private String jmsQueueName;
    private String jmsReplyQueueName;
    /**
     * putDateTime and tkelt are millisecond timestamps; toString wraps them in Date, so a value
     * left at its default of 0 prints as the epoch.
     */
    private long putDateTime;
    private String groupId;
    private int msgSeqNumber;
    private boolean lastMsgInGroup;
    private String replyTo;
    private String destination;
    private boolean reportCOD;
    private boolean reportCOA;
    private boolean reportEXC;
    /**
     * Set to true by setFeedback whenever the feedback is non-zero; it has no getter or setter and
     * shows up only in toString.
     */
    private boolean isFeedback;
    private Integer feedback;
    private String feedbackCode;
    private int persistence;
    private long expiry;
    /**
     * Starts at -1 rather than 0, which lets an unset priority be told apart from an explicit
     * priority 0; every other numeric field starts at Java's default of 0.
     */
    private int priority = -1;
    private String userIdentifier;
    private String putApplName;
    private int putApplType;
    private long backoutCount;
    private int msgType;
    private String msgTypeCode;
    private String format;
    private int encoding;
    private String codedCharacterSetId;
    private long tkelt;
    /**
     * The payload is kept as a stream plus a separate length. This class neither reads nor closes
     * the stream, and toString prints only the length.
     */
    private InputStream messageData;
    private long messageDataLength;

    /**
     * Returns the live map created in the constructor, so callers add properties by changing the
     * returned map directly; there is no setter.
     */
    public Map<String, String> getProperties() {
        return properties;
    }

    private Map<String, String> properties;

    /**
     * The property map is created here so getProperties never returns null on a newly built
     * object.
     */
    public MQUzenetDTO() {
        this.properties = new HashMap<String, String>();
    }

    public void setKozvUzenetId(long kozvUzenetId) {
        this.kozvUzenetId = kozvUzenetId;
    }

    public long getKozvUzenetId() {
        return kozvUzenetId;
    }

    /**
     * Stores the id in upper case, so ids that differ only in case end up identical; for example
     * "ab12" is stored as "AB12". A null id is kept as null rather than failing on toUpperCase.
     */
    public void setMqMessageId(String mqMessageId) {
        if (mqMessageId != null) {
            this.mqMessageId = mqMessageId.toUpperCase();
        } else {
            this.mqMessageId = null;
        }
    }

    public String getMqMessageId() {
        return mqMessageId;
    }

    /**
     * Applies the same conversion as the message id: upper case, with null passed through
     * unchanged.
     */
    public void setMqCorrelationId(String mqCorrelationId) {
        if (mqCorrelationId != null) {
            this.mqCorrelationId = mqCorrelationId.toUpperCase();
        } else {
            this.mqCorrelationId = null;
        }
    }

    public String getMqCorrelationId() {
        return mqCorrelationId;
    }

    public void setUgyfelKuldte(boolean ugyfelKuldte) {
        this.ugyfelKuldte = ugyfelKuldte;
    }

    public boolean isUgyfelKuldte() {
        return ugyfelKuldte;
    }

    public void setMqTipus(String mqTipus) {
        this.mqTipus = mqTipus;
    }

    public String getMqTipus() {
        return mqTipus;
    }

    public void setJmsFactoryName(String jmsFactoryName) {
        this.jmsFactoryName = jmsFactoryName;
    }

    public String getJmsFactoryName() {
        return jmsFactoryName;
    }

    public void setJmsQueueName(String jmsQueueName) {
        this.jmsQueueName = jmsQueueName;
    }

    public String getJmsQueueName() {
        return jmsQueueName;
    }

    public void setJmsReplyQueueName(String jmsReplyQueueName) {
        this.jmsReplyQueueName = jmsReplyQueueName;
    }

    public String getJmsReplyQueueName() {
        return jmsReplyQueueName;
    }

    public void setPutDateTime(long putDateTime) {
        this.putDateTime = putDateTime;
    }

    public long getPutDateTime() {
        return putDateTime;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setMsgSeqNumber(int msgSeqNumber) {
        this.msgSeqNumber = msgSeqNumber;
    }

    public int getMsgSeqNumber() {
        return msgSeqNumber;
    }

    public void setLastMsgInGroup(boolean lastMsgInGroup) {
        this.lastMsgInGroup = lastMsgInGroup;
    }

    public boolean isLastMsgInGroup() {
        return lastMsgInGroup;
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

    public String getReplyTo() {
        return replyTo;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getDestination() {
        return destination;
    }

    public void setReportCOD(boolean reportCOD) {
        this.reportCOD = reportCOD;
    }

    public boolean isReportCOD() {
        return reportCOD;
    }

    public void setReportCOA(boolean reportCOA) {
        this.reportCOA = reportCOA;
    }

    public boolean isReportCOA() {
        return reportCOA;
    }

    public void setReportEXC(boolean reportEXC) {
        this.reportEXC = reportEXC;
    }

    public boolean isReportEXC() {
        return reportEXC;
    }

    /**
     * Records the feedback and derives the message type from it. A null feedback is treated as an
     * ordinary message: mqTipus becomes MSG, and isFeedback and feedbackCode are left as they
     * were.
     */
    public void setFeedback(Integer feedback) {
        this.feedback = feedback;
        if (feedback != null) {
            if(!feedback.equals(0))isFeedback = true;;
            // Worked cases: 0 gives MSG, 258 gives EXP, 259 COA, 260 COD, 275 PAN and 276 NAN, and
            // any other value, such as 300, falls through to EXC. Unboxing in the switch cannot
            // fail here because null was handled above.
            switch (feedback) {
                case 0:
                    this.mqTipus = MQUzenetDTO.MQ_TIPUS_MSG;
                    break;
                case 258:
                    this.mqTipus = MQUzenetDTO.MQ_TIPUS_EXP;
                    break;
                case 259:
                    this.mqTipus = MQUzenetDTO.MQ_TIPUS_COA;
                    break;
                case 260:
                    this.mqTipus = MQUzenetDTO.MQ_TIPUS_COD;
                    break;
                case 275:
                    this.mqTipus = MQUzenetDTO.MQ_TIPUS_PAN;
                    break;
                case 276:
                    this.mqTipus = MQUzenetDTO.MQ_TIPUS_NAN;
                    break;
                default:
                    this.mqTipus = MQUzenetDTO.MQ_TIPUS_EXC;
                    break;
            }
            // The readable code comes from MQUtils for every non-null value, including 0, and
            // replaces anything set earlier through setFeedbackCode.
            this.feedbackCode = MQUtils.lookupFeedbackCode(feedback);
        } else {
            this.mqTipus = MQUzenetDTO.MQ_TIPUS_MSG;
        }
    }

    public Integer getFeedback() {
        return feedback;
    }

    /**
     * The next non-null setFeedback call overwrites this value, so a custom text must be set after
     * that call.
     */
    public void setFeedbackCode(String feedbackCode) {
        this.feedbackCode = feedbackCode;
    }

    public String getFeedbackCode() {
        return feedbackCode;
    }

    public void setPersistence(int persistence) {
        this.persistence = persistence;
    }

    public int getPersistence() {
        return persistence;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    public long getExpiry() {
        return expiry;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }

    public void setPutApplName(String putApplName) {
        this.putApplName = putApplName;
    }

    public String getPutApplName() {
        return putApplName;
    }

    public void setPutApplType(int putApplType) {
        this.putApplType = putApplType;
    }

    public int getPutApplType() {
        return putApplType;
    }

    public void setBackoutCount(long backoutCount) {
        this.backoutCount = backoutCount;
    }

    public long getBackoutCount() {
        return backoutCount;
    }

    /**
     * Stores the numeric type and, through setMsgTypeCode, the code that MQUtils maps it to; a
     * later call to setMsgTypeCode replaces this derived code.
     */
    public void setMsgType(int msgType) {
        this.msgType = msgType;
        this.setMsgTypeCode(MQUtils.lookupMsgTypeCode(msgType));
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgTypeCode(String msgTypeCode) {
        this.msgTypeCode = msgTypeCode;
    }

    public String getMsgTypeCode() {
        return msgTypeCode;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getFormat() {
        return format;
    }

    public void setEncoding(int encoding) {
        this.encoding = encoding;
    }

    public int getEncoding() {
        return encoding;
    }

    public void setCodedCharacterSetId(String codedCharacterSetId) {
        this.codedCharacterSetId = codedCharacterSetId;
    }

    public String getCodedCharacterSetId() {
        return codedCharacterSetId;
    }

    public void setTkelt(long tkelt) {
        this.tkelt = tkelt;
    }

    public long getTkelt() {
        return tkelt;
    }

    public void setMessageData(InputStream messageData) {
        this.messageData = messageData;
    }

    public InputStream getMessageData() {
        return messageData;
    }

    public void setMessageDataLength(long messageDataLength) {
        this.messageDataLength = messageDataLength;
    }

    public long getMessageDataLength() {
        return messageDataLength;
    }

    /**
     * Dumps every field on one line for logging, including isFeedback and the property map; the
     * payload stream is never read, and only messageDataLength is shown.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("MQUzenetDTO[");
        sb.append("kozvUzenetId=").append(kozvUzenetId);
        sb.append(", mqMessageId=").append(mqMessageId);
        sb.append(", mqCorrelationId=").append(mqCorrelationId);
        sb.append(", ugyfelKuldte=").append(ugyfelKuldte);
        sb.append(", mqTipus=").append(mqTipus);
        sb.append(", jmsFactoryName=").append(jmsFactoryName);
        sb.append(", jmsQueueName=").append(jmsQueueName);
        sb.append(", jmsReplyQueueName=").append(jmsReplyQueueName);
        sb.append(", putDateTime=").append(new Date(putDateTime));
        sb.append(", groupId=").append(groupId);
        sb.append(", msgSeqNumber=").append(msgSeqNumber);
        sb.append(", lastMsgInGroup=").append(lastMsgInGroup);
        sb.append(", replyTo=").append(replyTo);
        sb.append(", destination=").append(destination);
        sb.append(", reportCOD=").append(reportCOD);
        sb.append(", reportCOA=").append(reportCOA);
        sb.append(", reportEXC=").append(reportEXC);
        sb.append(", isFeedback=").append(isFeedback);
        sb.append(", feedback=").append(feedback);
        sb.append(", feedbackCode=").append(feedbackCode);
        sb.append(", persistence=").append(persistence);
        sb.append(", expiry=").append(expiry);
        sb.append(", priority=").append(priority);
        sb.append(", userIdentifier=").append(userIdentifier);
        sb.append(", putApplName=").append(putApplName);
        sb.append(", putApplType=").append(putApplType);
        sb.append(", backoutCount=").append(backoutCount);
        sb.append(", msgType=").append(msgType);
        sb.append(", msgTypeCode=").append(msgTypeCode);
        sb.append(", format=").append(format);
        sb.append(", encoding=").append(encoding);
        sb.append(", codedCharacterSetId=").append(codedCharacterSetId);
        sb.append(", tkelt=").append(new Date(tkelt));
        sb.append(", messageDataLength=").append(messageDataLength);
        sb.append(", properties=").append(properties);
        sb.append("]");
        return sb.toString();
    }
}
