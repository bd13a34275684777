package hu.gov.taltatia.ebt.dss;

import java.io.IOException;
import java.io.Reader;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;

/**
 * Reads the text that follows the current position of an XMLEventReader (e.g. the content of the element whose
 * start was just read), joining the Characters events. It ends at the first other event, which is left unread for
 * the caller. Closing does nothing; the XML reader stays with the caller.
 */
public class XmlEventReaderToReader extends Reader {

    private final XMLEventReader reader;
    private String data = "";
    private int pos;
    private boolean end;

    public XmlEventReaderToReader(XMLEventReader reader) {
        this.reader = reader;
    }

    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        try {
            int copied = 0;
            while (copied < len && !end) {
                if (pos == data.length()) {
                    if (reader.hasNext() && reader.peek().isCharacters()) {
                        data = reader.nextEvent().asCharacters().getData();
                        pos = 0;
                    } else {
                        end = true;
                    }
                    continue;
                }
                int n = Math.min(len - copied, data.length() - pos);
                data.getChars(pos, pos + n, cbuf, off + copied);
                pos += n;
                copied += n;
            }
            return copied == 0 ? -1 : copied;
        } catch (XMLStreamException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    @Override
    public void close() {
    }
}
