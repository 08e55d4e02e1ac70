/*
 * Builds outgoing datagrams and decodes received ones. The layout is a header byte, then command,
 * sub-command and parameter bytes. prepareForSending appends a two-byte CRC, escapes every SOH,
 * EOT and DLE byte with a preceding DLE, and wraps the result in SOH ... EOT.
 * processReceivedPacket undoes these steps in reverse order and checks the CRC. The byte array is
 * replaced by each step, and the isPreparedForSending flag tells the getters whether the leading
 * SOH has shifted every index by one. createMultiplePacketsForLargePayload splits one buffer into
 * several prepared packets and hands each one to a listener, in order.
 */
package de.synevia.z15connect.mmi;

import de.synevia.z15connect.mmi.bluetooth.Z15CommunicationProtocol;

import java.util.ArrayList;
import java.util.Arrays;

/*
    Builds and parses Z15 datagrams: header, command bytes, CRC, byte stuffing and meta data
 */
public class Z15DatagramPacket {

    /**
     * Working buffer, replaced by a new array on resizing, preparing, unstuffing and CRC removal;
     * getData returns this live array rather than a copy.
     */
    private byte[] mData;
    /**
     * Set by prepareForSending and never reset; while true, the command, sub-command and parameter
     * getters read one index further on to skip the SOH in front.
     */
    private boolean isPreparedForSending = false;
    /**
     * When true, prepareForSending leaves the bytes untouched and only sets the prepared flag.
     */
    private boolean rawData;
    /**
     * Sixteen entries indexed by a 4-bit value, because calcCRC processes each byte one nibble at
     * a time.
     */
    private final static char crc_table[] = new char[] {
            0x0000, 0x1021, 0x2042, 0x3063, 0x4084, 0x50a5, 0x60c6, 0x70e7,
            0x8108, 0x9129, 0xa14a, 0xb16b, 0xc18c, 0xd1ad, 0xe1ce, 0xf1ef};

    /**
     * Starts with the header at index 0 and zeroed command and sub-command slots.
     */
    public Z15DatagramPacket() {
        mData = new byte[3];
        mData[0] = Z15CommunicationProtocol.BLUETOOTH_FLAG;  //header-byte
        rawData = false;
        isPreparedForSending = false;
    }

    /**
     * In non-raw mode, index 0 stays zero here; prepareForSending later writes the header byte
     * into it.
     */
    public Z15DatagramPacket(int payloadSize, boolean raw) {
        //room for header, command and sub-command in front of the payload
        if (raw) {
            mData = new byte[payloadSize];
            rawData = raw;
            isPreparedForSending = false;
        } else {
            mData = new byte[2 + payloadSize + 1];
        }
    }

    /**
     * Wraps the given array directly, for example a received byte stream before
     * processReceivedPacket.
     */
    public Z15DatagramPacket(byte[] data) {
        mData = data;
    }

    /**
     * Check whether the data is the so called "dead data" (header followed by 0xDE 0xAD 0xDA 0x7A).
     */
    public synchronized boolean isDeadData() {
        // Reads fixed indices 0 and 3 to 6 of the current buffer, so its meaning depends on which
        // processing step the buffer has reached.
        return mData[0] == Z15CommunicationProtocol.BLUETOOTH_FLAG && mData[3] == (byte) 0xde && mData[4] == (byte) 0xad && mData[5] == (byte) 0xda && mData[6] == (byte) 0x7a;
    }

    public synchronized boolean isRawData() {
        return rawData;
    }

    public synchronized void setRawDataFlag(boolean rawData) {
        this.rawData = rawData;
    }

    //returns size of the data before checksum and meta-stuff are added; -1 once prepared for sending
    public synchronized int getPayloadSize() {
        // After preparing, the length includes CRC, escapes and framing, so it no longer says
        // anything about the payload.
        if (isPreparedForSending) {
            return -1;
        } else {
            return (mData.length);
        }
    }

    /**
     * Called once for each packet that createMultiplePacketsForLargePayload produces, in the order
     * the packets are to be sent.
     */
    public interface Z15DatagramPacketCreatedListener {
        void onZ15DatagramPacketCreated(Z15DatagramPacket pkg);
    }

    //###########
    //supports chunking large sets of data into multiple packets
    //###########

    public static void createMultiplePacketsForLargePayload(byte[] data, ArrayList<Integer> delimPositions, Z15DatagramPacketCreatedListener creationListener, byte command, byte subCommand, byte imgId) {
        // delimPositions must hold ascending indices into data of the bytes that will need
        // escaping, as returned by getDelimPositions(data).
        boolean partialImg = false;
        int currDelimPos = 0;
        int maxChunkSize = Z15CommunicationProtocol.MAX_PAYLOAD_SIZE;
        long systemTimeNow = System.currentTimeMillis();


        // Only this command and sub-command pair is sent as a partial image, bracketed by start
        // and end packets and with imgId at index 3 of every packet.
        if (command == Z15CommunicationProtocol.CMD_NAV_INFO_MAP && subCommand == Z15CommunicationProtocol.SUBCMD_CONTENT_TRANS) {
            partialImg = true;
        }
        if (partialImg) {
            //header package for uploading partial img
            Z15DatagramPacket header = new Z15DatagramPacket(1, false);
            header.setCommand(Z15CommunicationProtocol.CMD_NAV_INFO_MAP);
            header.setSubCommand(Z15CommunicationProtocol.SUBCMD_START_TRANS);
            header.setImgId(imgId);
            header.prepareForSending();
            creationListener.onZ15DatagramPacketCreated(header);
        }

        // counter is the chunk's size after stuffing, with each special byte counted twice;
        // delimLengthSum is the number of such bytes, so counter - delimLengthSum is the raw byte
        // count.
        int counter = 0;
        int chunkStart = 0; //inclusive
        int chunkEnd = 0; //exclusive
        int delimLengthSum = 0;

        boolean createNewPackage = true;
        while (createNewPackage) {
            // Example with max 5 and a special byte at index 4: counter reaches 4 (max - 1) with
            // chunkEnd at 3, and chunkEnd + 1 is a delimiter, so the chunk ends at 4 and holds 4
            // raw bytes; the special byte starts the next chunk instead of being split from its
            // escape.
            while (counter-delimLengthSum <= maxChunkSize && createNewPackage) { //trial-mode, terminates with chunkSize > max size; therefore -2 below
                // currDelimPos only moves forward and stays on the last entry once reached, so a
                // chunk boundary never skips a delimiter.
                if (delimPositions!= null && delimPositions.size() > 0 && chunkEnd == delimPositions.get(currDelimPos)) {
                    counter += 2; //delimiters = 2 bytes
                    delimLengthSum += 1;
                    if (currDelimPos+1 < delimPositions.size()) {
                        currDelimPos++;
                    }
                } else {
                    counter++;
                }

                // Reached only when a two-byte escaped byte would overflow; the step is undone and
                // that byte is left for the next chunk.
                if (counter > maxChunkSize) {
                    //one-off error; exclusive chunkEnd requires +1 for max; therefore -2 below
                    createNewPackage = false;
                    counter -= 2;
                    delimLengthSum -= 1;
                } else if (counter == maxChunkSize) {
                    //perfect fit
                    chunkEnd++;
                    createNewPackage = false;
                } else if (counter == maxChunkSize - 1) {
                    //borderline (+-1 off) cases are handled here
                    if (delimPositions!=null && delimPositions.size() > 0 && (chunkEnd + 1) == delimPositions.get(currDelimPos)) {
                        //chunkEnd not yet incremented, therefore chunkEnd+1
                        chunkEnd++;
                        createNewPackage = false;
                    } else {
                        chunkEnd++;
                    }

                } else {
                    //adds a byte to chunk range, then re-enters while loop
                    chunkEnd++;
                }

                // Ends the trial early when the input runs out before the chunk is full.
                if (chunkEnd==data.length) {
                    createNewPackage = false;
                }
            }

            // Clamped so that setPayload never reads past the end of data.
            if (chunkEnd > data.length) {
                chunkEnd = data.length;
            }


            Z15DatagramPacket chunkPackage;

            // Example: 5 raw bytes in a partial-image chunk give 6 payload bytes, and the
            // constructor then allocates 3 + 6 = 9 bytes, with data copied from index 4.
            int chunkPayloadSize = counter-delimLengthSum;
            if (partialImg) {
                chunkPayloadSize++; //img id
            }

            chunkPackage = new Z15DatagramPacket(chunkPayloadSize, false);
            chunkPackage.setCommand(command);
            chunkPackage.setSubCommand(subCommand);
            if (partialImg) {
                chunkPackage.setImgId(imgId);
                chunkPackage.setPayload(data, 4, chunkStart, chunkEnd); //payload after command, subcommand, img id
            } else {
                chunkPackage.setPayload(data, 3, chunkStart, chunkEnd); //payload after command, subcommand
            }
            chunkPackage.prepareForSending();
            creationListener.onZ15DatagramPacketCreated(chunkPackage);

            // chunkEnd is an absolute index into data and is never reset, so the next chunk
            // continues from here; only the size counters are reset below.
            chunkStart = chunkEnd;

            if (chunkStart >= data.length) {
                if (partialImg) {
                    //footer package for finishing partial img
                    Z15DatagramPacket footer = new Z15DatagramPacket(1, false);
                    footer.setCommand(Z15CommunicationProtocol.CMD_NAV_INFO_MAP);
                    footer.setSubCommand(Z15CommunicationProtocol.SUBCMD_END_TRANS);
                    footer.setImgId(imgId);
                    footer.prepareForSending();
                    creationListener.onZ15DatagramPacketCreated(footer);
                }
                createNewPackage = false;
            } else {
                createNewPackage = true;
                //reset counters
                counter = 0;
                delimLengthSum = 0;
            }

        }
    }

    /**
     * Scans the bytes received so far and stops at the first EOT that is not preceded by an
     * escape, so an EOT inside escaped data does not end the packet.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    public boolean isPackageComplete() {
        //true when an unescaped tail byte (0x04) is found in the received byte-stream
        int i = 0;
        boolean isEscaped = false;
        boolean escapeEnded = false;
        boolean prevEscapeEnded = false;
        byte prevByte = 0;
        byte currentByte = 0;
        boolean completeCandidate = false;

        do {
            // Each byte ends an escape that the previous byte opened, and only then is it checked
            // for being a DLE itself.
            prevByte = currentByte;
            currentByte = mData[i++];
            escapeEnded = false;

            if (!isEscaped) {
                if (currentByte == Z15CommunicationProtocol.SOH && i < mData.length) {
                    //header candidate; does not change the escape state
                } else if (currentByte == Z15CommunicationProtocol.EOT && i> 0) {
                    completeCandidate = true;
                }

            } else {
                if (i>0 && i<mData.length) {
                    isEscaped = false;
                    escapeEnded = true;
                }
            }

            // DLE DLE is an escaped DLE and leaves the state unescaped; in a run of DLE DLE DLE,
            // the third DLE opens a new escape because the second one closed the previous escape.
            if (currentByte == Z15CommunicationProtocol.DLE) {
                //escape-byte; a doubled escape-byte only counts when the previous byte did not end an escape
                if (prevByte == Z15CommunicationProtocol.DLE && !prevEscapeEnded) {
                    isEscaped = false;
                } else {
                    isEscaped = true;
                }

            }
            prevEscapeEnded = escapeEnded;

        } while (!completeCandidate && (i < mData.length));

        // False if the array ends before an unescaped EOT, so the caller can keep collecting
        // bytes.
        return completeCandidate;
    }


    public synchronized byte[] getData() {
        return mData;
    }

    public synchronized void setData(byte[] completeData) {
        this.mData = completeData;
    }

    public synchronized void setCommand(byte command) {
        // Index 1 is only right before prepareForSending; all setters write unshifted positions.
        mData[1] = command;
    }

    public synchronized byte getCommand() {
        // Prepared packets carry SOH at index 0, so the command moves from index 1 to index 2.
        if (isPreparedForSending) {
            return mData[2];
        } else {
            return mData[1];
        }
    }

    public synchronized byte getSubCommand() {
        if (isPreparedForSending) {
            return mData[3];
        } else {
            return mData[2];
        }
    }

    public synchronized void setSubCommand(byte subCommand) {
        mData[2] = subCommand;
    }

    public synchronized void setImgId(byte imgId) {
        // The image id shares index 3 with parameter 0.
        mData[3] = imgId;
    }

    public synchronized byte getImgId() {
        return mData[3];
    }

    public synchronized void setByte(byte b, int pos) {
        if (pos >= mData.length) {
            // Arrays.copyOf pads with zeros, so any gap between the old end and pos becomes zero
            // bytes.
            mData = Arrays.copyOf(mData, pos + 1); //+1 since count starts with zero
        }
        mData[pos] = b;
    }

    public synchronized void setParameter(byte b, int paraNum) {
        // Parameter 0 sits at index 3, right after the header, command and sub-command.
        int pos = paraNum + 3;
        if (pos >= mData.length) {
            mData = Arrays.copyOf(mData, pos + 1); //+1 since count starts with zero
        }
        mData[pos] = b;
    }

    public synchronized byte getParameter(int paraNum) {

        if (isPreparedForSending) {
            if (mData.length > paraNum + 4) {
                return mData[paraNum + 4];
            } else {
                // Out-of-range parameters return the fixed byte 0x15 rather than throwing.
                return (byte) 0x15;
            }
        } else {
            if (mData.length > paraNum + 3) {
                return mData[paraNum + 3];
            } else {
                return (byte) 0x15;
            }
        }
    }


    public short getYearOfTimeSync() {
        // Big-endian from parameters 1 and 2; masking with 0xFF stops sign extension, so 0x01 and
        // 0x82 give 0x0182 = 386.
        return (short) (((char)(getParameter(1) & 0xFF)<< 8) | (char)(getParameter(2) & 0xFF));
    }

    public byte getMonthOfTimeSync() {
        return getParameter(3);
    }

    public byte getDayOfTimeSync() {
        return getParameter(4);
    }

    public byte getHourOfTimeSync() {
        return getParameter(5);
    }

    public byte getMinuteOfTimeSync() {
        return getParameter(6);
    }

    public byte getSecondOfTimeSync() {
        return getParameter(7);
    }

    public byte getZoomChange() {
        return getParameter(0);
    }

    public byte getNavArrowSwitch() {
        return getParameter(1);
    }

    public byte getBikeSoc() {
        // Subtracts a fixed offset of 17 from the raw byte, with wrap-around in byte arithmetic.
        return (byte) (getParameter(0) - 17);
    }

    public int getFullChargeCapa() {
        // Parameter 1 is the high byte and parameter 2 the low byte, for example 0x12 and 0x34
        // give 4660; the result ranges from 0 to 65535.
        return ( (getParameter(1) << 8) & 0xFF00) | ( getParameter(2) & 0xFF) ;
    }

    public int getSupportLevel() {
        // The subtraction is narrowed to a signed byte before widening to int, so the result lies
        // in -128..127.
        return (byte) (getParameter(11) - 32);
    }

    public short getSupportLevelPercentage() {
        return (short) (((short)(getParameter(3) << 8) & 0xFF00) | (short)(getParameter(4) & 0xFF)  );
    }

    public byte getAgility() {
        return (byte) (getParameter(5) - 17);
    }

    public byte getMaxTorque() {
        return getParameter(6);
    }


    public byte getSpeed() {
        return (byte) (getParameter(9) - 32);
    }


    public byte getDriveMode() {
        return (byte) (getParameter(13) - 17);
    }


    public char getNachlaufWeg() {
        // Built as char, so the combined 16-bit value stays unsigned from 0 to 65535.
        return (char) (((char)(getParameter(7) << 8) & 0xFF00) | (char)(getParameter(8) & 0xFF)  );
    }

    public String getSWVersion() {
        // Each byte is widened with its sign, so values of 0x80 and above print as negative
        // numbers.
        int fwv1 = getParameter(1);
        int fwv2 = getParameter(2);
        int hwv1 = getParameter(3);
        int hwv2 = getParameter(4);
        return fwv1 + "." + fwv2 + "." + hwv1 + "." + hwv2;
    }

    public short getSWInstallYear() {
        // Parameter 6 is masked while parameter 5 only shifts; the cast to short keeps the low 16
        // bits, so 0x01 and 0x02 give 258.
        return (short) (((short)(getParameter(5) << 8)) | (getParameter(6) & 0xFF) );
    }

    public byte getSWInstallMonth() {
        return getParameter(7);
    }

    public byte getSWInstallDay() {
        return getParameter(8);
    }

    public byte getHWVersion() {
        return getParameter(9);
    }

    /**
     * Copies endIdx - startIdx bytes; mData must already be large enough, as the chunking code
     * ensures through its constructor size.
     */
    public synchronized void setPayload(byte[] dataToSetAsPayload, int datagramOffset, int startIdx, int endIdx) {
        //target array has to be pre-equipped with the correct size
        System.arraycopy(dataToSetAsPayload, startIdx, mData, datagramOffset, endIdx-startIdx);
    }

    /**
     * Must run only once, because a second call would add another CRC, escape the framing bytes
     * and wrap the packet again.
     */
    public synchronized void prepareForSending() {
        // raw data does not need stuffing, CRC or meta data
        if (! rawData) {
            byte[] check;
            // Two extra bytes hold the CRC, which is computed over everything before them, header
            // included.
            check = new byte[mData.length + 2];
            System.arraycopy(mData, 0, check, 0, mData.length);
            check[0] = Z15CommunicationProtocol.BLUETOOTH_FLAG; //header of package
            //CRC calculation
            char crc = calcCRC(check, check.length - 2); //might throw
            // Stored low byte first, then high byte, which is the order processReceivedPacket
            // compares.
            check[check.length - 2] = (byte) (crc & 0xff);    // low
            check[check.length - 1] = (byte) ((crc & 0xff00) >> 8); // high
            //delimiters
            mData = Z15DatagramPacket.setDelimiters(check, false);   //false = applies escape-bytes at every special byte
            //header & tail
            attachMetaData();
        }
        isPreparedForSending = true;
    }

    /**
     * The order matters: framing is removed first, then escapes, then the CRC is checked. On a CRC
     * mismatch the unstuffed data keeps its CRC bytes and false is returned.
     */
    public synchronized boolean processReceivedPacket()  {
        boolean success = false;
        try {
            boolean isComplete = removeMetaData();
            mData = Z15DatagramPacket.removeDelimiters(mData);
            //CRC check
            char crc = calcCRC(mData, mData.length - 2); //might throw
            if ((mData[mData.length - 2] == (byte) (crc & 0xff)) &&
                (mData[mData.length - 1] == (byte) ((crc & 0xff00) >> 8))) {
                mData = Arrays.copyOf(mData, mData.length - 2); //remove crc at end of data
                // A valid CRC still fails if removeMetaData found the SOH, header or EOT missing.
                success = isComplete;
            }
        } catch (Exception e) {
            // Any exception, such as an index error on a too-short buffer, makes the method return
            // false.
            e.printStackTrace(); // just fail
        }
        return success;
    }

    private static char calcCRC(byte[] data, int count) {
        char crc = 0;
        int index = 0;

        // Table-driven CRC-16, one nibble at a time:
        // first the high nibble of the data item, then the low nibble,
        // each time shifting the CRC 4 bits left and exclusive OR'ing
        // with the value found in the lookup table.
        while (count-- > 0) {
            // The shift by 4 keeps the sign, but the 0xF mask leaves only the high nibble.
            long tmp = ((crc >> 12) ^ (data[index] >> 4)) & 0xF;
            crc = (char)((crc_table[(int)tmp] ^ (crc << 4)) & 0xFFFF);
            // Shifting by 0 leaves the byte as it is, and the mask selects the low nibble.
            tmp = ((crc >> 12) ^ (data[index++] >> 0)) & 0xF;
            crc = (char)((crc_table[(int)tmp] ^ (crc << 4)) & 0xFFFF);

        }

        return ((char)(crc & 0xFFFF));
    }


    /**
     * With false, every special byte gets a DLE in front: a 5-byte input with SOH at index 2
     * becomes 6 bytes with DLE at index 2 and SOH at 3. With true, only special bytes among the
     * last two (CRC) bytes are escaped.
     */
    public static byte[] setDelimiters(byte[] dataWithCRC, boolean onlyApplyDelimitersAtEndOfStream) {
        ArrayList<Integer> applyDelimAt = getDelimPositions(dataWithCRC);
        int delimsSet = 0;
        byte[] check;

        // Array sizes for end-only mode: (a) both of the last two found positions lie in the CRC,
        // so 2 extra bytes; (b) only the last one does, so 1 extra; (c) none do, so no extra.
        if (onlyApplyDelimitersAtEndOfStream && applyDelimAt.size()>=2 && applyDelimAt.get(applyDelimAt.size() - 2) >= (dataWithCRC.length - 2)) {
            check = new byte[dataWithCRC.length + 2]; //(a)
        } else if (onlyApplyDelimitersAtEndOfStream && applyDelimAt.size()>=1 && applyDelimAt.get(applyDelimAt.size() - 1) >= (dataWithCRC.length - 2)) {
            check = new byte[dataWithCRC.length + 1]; //(b)
        } else if (onlyApplyDelimitersAtEndOfStream) {
            check = new byte[dataWithCRC.length];     //(c)
        } else {
            check = new byte[dataWithCRC.length + applyDelimAt.size()]; //(d)
        }

        for (int i=0; i < dataWithCRC.length; i++) {
            if (applyDelimAt.size() > delimsSet) {
                if (onlyApplyDelimitersAtEndOfStream && applyDelimAt.get(delimsSet) == i && i >= dataWithCRC.length - 2) { // only within the last two (CRC) bytes
                    // i + delimsSet accounts for every DLE already inserted, so each output index
                    // shifts right by the escapes written so far.
                    check[i + delimsSet] = Z15CommunicationProtocol.DLE;
                    delimsSet++;
                } else if (!onlyApplyDelimitersAtEndOfStream && applyDelimAt.get(delimsSet) == i) {
                    check[i + delimsSet] = Z15CommunicationProtocol.DLE;
                    delimsSet++;
                }
            }
            try {
                check[i + delimsSet] = dataWithCRC[i];
            } catch (ArrayIndexOutOfBoundsException e) {
            }
        }
        return check;
    }

    /**
     * Drops every DLE. When a DLE is followed by SOH, DLE or EOT, that byte is kept and skipped
     * over, so it is not read as a new escape; [a, DLE, EOT, b] becomes [a, EOT, b].
     */
    public static byte[] removeDelimiters(byte[] dataWithReverseStuffing) {
        byte[] dataWithReverseStuffingTemp = new byte[dataWithReverseStuffing.length];
        int removedDelims = 0;
        for (int i = 0; i < dataWithReverseStuffing.length; i++)    {
            if (dataWithReverseStuffing[i] == Z15CommunicationProtocol.DLE) {
                //escape byte found; it is dropped in any case
                if (i<dataWithReverseStuffing.length - 1 &&
                        (dataWithReverseStuffing[i+1] == Z15CommunicationProtocol.SOH ||
                         dataWithReverseStuffing[i+1] == Z15CommunicationProtocol.DLE ||
                         dataWithReverseStuffing[i+1] == Z15CommunicationProtocol.EOT)) {
                    // Written at the slot the DLE would have taken, so the output stays
                    // contiguous.
                    dataWithReverseStuffingTemp[i - removedDelims] = dataWithReverseStuffing[i+1];
                    i++; //skip the escaped byte
                }
                removedDelims++;
            } else {
                dataWithReverseStuffingTemp[i - removedDelims] = dataWithReverseStuffing[i];
            }
        }

        // The output length is the input length minus one for each DLE removed.
        byte[] dataWithReverseStuffing2 = new byte[dataWithReverseStuffing.length - removedDelims];
        System.arraycopy(dataWithReverseStuffingTemp, 0, dataWithReverseStuffing2, 0, (dataWithReverseStuffing2.length));
        return dataWithReverseStuffing2;
    }

    private synchronized void attachMetaData() {
        // Adds one byte in front for SOH and one at the end for EOT.
        byte[] check = new byte[mData.length + 2];
        System.arraycopy(mData, 0, check, 1, mData.length);
        check[0] = Z15CommunicationProtocol.SOH; //header
        check[check.length - 1] = Z15CommunicationProtocol.EOT; //tail
        mData = check;
    }

    private synchronized boolean removeMetaData() {
        boolean isComplete;
        // mData[1] is the header byte only while framing is still present, so this check has to
        // run before the bytes are cut off.
        isComplete = (mData[0] == Z15CommunicationProtocol.SOH && mData[1] == Z15CommunicationProtocol.BLUETOOTH_FLAG && mData[mData.length - 1] == Z15CommunicationProtocol.EOT); //complete package starts with meta header + package header and ends with tail
        byte[] temp = new byte[mData.length - 2];
        // Cuts off the first and last bytes whether or not the check passed.
        System.arraycopy(mData, 1, temp, 0, mData.length - 2); //cut off meta header and tail
        mData = temp;
        return isComplete;
    }

    /**
     * Returns ascending indices of every SOH, EOT and DLE; the list is empty when no byte needs
     * escaping.
     */
    public static ArrayList<Integer> getDelimPositions(byte[] dataWithCRC) {
        ArrayList<Integer> applyDelimAt = new ArrayList<Integer>();
        for (int i=0; i < dataWithCRC.length; i++) {
            if (dataWithCRC[i]==Z15CommunicationProtocol.SOH || dataWithCRC[i]==Z15CommunicationProtocol.EOT || dataWithCRC[i]==Z15CommunicationProtocol.DLE) {
                applyDelimAt.add(i);
            }
        }
        return applyDelimAt;
    }



}
