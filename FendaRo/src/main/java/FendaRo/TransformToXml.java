package FendaRo;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TransformToXml {

    static PrintMessage msg = new PrintMessage();
    final byte[] header = {0x43, 0x52, 0x44, 0x2E};   //"CRD."
    private byte[] buffer = null;
    public String serial;

    FileInputStream inFile = null;
    DataInputStream inData = null;
    SimpleDateFormat dtf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    SimpleDateFormat dtfs = new SimpleDateFormat("dd/MM/yyyy");
    Element rootElement;
    Element rootPacket;
    Document doc;
    String sourceFilePath;

    /**
     * Returns the unsigned value of the given byte
     * @param  b value of the byte to be translated to unsigned
     * @return (int) value of unsigned byte value
     */
    private static int unsignedToBytes(byte b) {
        return b & 0xFF;
    }

    /**
     * Returns the signed integer value from byte array being placed in little endian byte order into byte buffer.
     * @param  b value of byte array to translate to signed int32 value
     * @return (int) value of signed integer32 value
     */
    private static int byteArrayToInt(byte[] b) {
        ByteBuffer bb = ByteBuffer.wrap(b);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        return bb.getInt();
    }

    /**
     * Returns the signed long value from byte array being placed in little endian byte order into byte buffer.
     * If (b length < 8) then it aligns bytes to size 64 bit
     * @param  b value of byte array to translate to signed int64 value
     * @return (long) value of signed integer64 value
     */
    private static long byteArrayToLong(byte[] b) {
        if (b.length < 8) {
            byte[] cb = new byte[8];
            int idx = b.length - 1;
            for (byte x : b) cb[idx--] = x;
            b = cb;
        }
        ByteBuffer bb = ByteBuffer.wrap(b);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        return bb.getLong();
    }

    /**
     * Returns the signed short value from byte array being placed in little endian byte order into byte buffer.
     * It's long enough for two bytes array
     * @param  b value of byte array to translate to signed int16 value
     * @return (short) value of signed integer16 value
     */
    private static short byteArrayToShort(byte[] b) {
        ByteBuffer bb = ByteBuffer.wrap(b);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        return bb.getShort();
    }

    /**
     * Returns date by adding seconds to the date 01/01/2000
     * @param  seconds value of byte array-seconds to get datetime from
     * @return (Date) value of date converted from seconds value. It is calulated for 01/01/2000
     */
    private static Date getDate(byte[] seconds) {
        int sec = byteArrayToInt(seconds);
        Calendar calendar = Calendar.getInstance();
        calendar.set(2000, 0, 1, 0, 0, 0);
        calendar.add(Calendar.SECOND, sec);
        return calendar.getTime();
    }

    /**
     * Returns the number value of the code. If code contains letters than the value will not be correct
     * @param  code value of byte array commodity code to translate to normalized decimal value of code
     * @return (long) value of code
     */
    private static long decodeCode(byte[] code) {
        long result = 0;
        byte power = 0;
        for (byte digit :
                code) {
            if (digit == (-1)) break;   //(0xFF) byte value in C/C++
            if ((digit >>> 4 & 0x0F) == 15) {
                result += (digit & 0xF) * Math.round(Math.pow(100.0, power));
            } else {
                result += (((digit >>> 4 & 0x0F) * 10) + (digit & 0xF)) * Math.round(Math.pow(100.0, power));
            }
            power++;
        }
        return result;
    }

    public Boolean openSourceFile(String filePath) {
        try {
            this.sourceFilePath = filePath;
            inFile = new FileInputStream(filePath);
            inData = new DataInputStream(inFile);
        } catch (FileNotFoundException fnf) {
            msg.out("Can not find file: " + filePath);
            msg.err(fnf.toString());
            return false;
        }
        return true;
    }

    public Boolean readSourceData() {
        try {
            int size = inData.available();
            buffer = new byte[size];
            inData.read(this.buffer, 0, size);
        } catch (FileNotFoundException fnf) {
            msg.out("Can not read file source file");
            msg.err(fnf.toString());
            return false;
        } catch (IOException ioe) {
            msg.out("Input/Output error");
            msg.err(ioe.toString());
            return false;
        } finally {
            try {
                if (inData != null) {
                    inData.close();
                }
                if (inFile != null) {
                    inFile.close();
                }
            } catch (IOException ioe) {
                msg.err(ioe.toString());
            }
        }
        return true;
    }

    public Boolean checkingIntegrity() {
        if (!Arrays.equals(Arrays.copyOf(buffer, header.length), header)) {
            msg.out("no ksef format");
            return false;
        }
        int crc = 0;
        for (int i = 18; i < (buffer.length - 2); i++) {
            crc += unsignedToBytes(buffer[i]);
            crc &= 0xFFFF;
        }
        int file_crc = unsignedToBytes(buffer[buffer.length - 2]) + (unsignedToBytes(buffer[buffer.length - 1]) * 256);
        return (file_crc == crc);
    }

    private boolean xml_tagSTART(KSEF_REC_START tagSTART, long packetID) {
        try {
            rootPacket = doc.createElement("PACKET");
            rootElement.appendChild(rootPacket);

            rootPacket.appendChild(doc.createComment("Packet information"));
            Element nodeInfo = doc.createElement("INFO");
            Attr attrPacketID = doc.createAttribute("PacketID");
            attrPacketID.setValue(Long.toString(packetID));     //Сквозная ID рассылаемого пакета
            nodeInfo.setAttributeNode(attrPacketID);

            Attr attrSerialNumber = doc.createAttribute("SerialNumber");
            attrSerialNumber.setValue(tagSTART.regInfo.serialNumber);    //Серийный номер РРО
            nodeInfo.setAttributeNode(attrSerialNumber);
            serial = tagSTART.regInfo.serialNumber.trim();

            Attr attrFiscalNumber = doc.createAttribute("FiscalNumber");
            attrFiscalNumber.setValue(tagSTART.regInfo.fiscalNumber);    //Фискальный номер РРО (= серийный номер FSDRV)
            nodeInfo.setAttributeNode(attrFiscalNumber);

            Attr attrTaxNumber = doc.createAttribute("TaxNumber");
            attrTaxNumber.setValue(tagSTART.regInfo.taxNumber);       //Фисциальный+идентификационный+крипто-особый номер
            nodeInfo.setAttributeNode(attrTaxNumber);

            Attr attrID_Dev = doc.createAttribute("ID_Dev");
            attrID_Dev.setValue(Long.toString(byteArrayToLong(tagSTART.mac.id_DEV)));     //Идентификатор устройства
            nodeInfo.setAttributeNode(attrID_Dev);

            rootPacket.appendChild(nodeInfo);

            rootPacket.appendChild(doc.createComment("Begin of receipt"));
            Element nodeBegin = doc.createElement("BEGIN");
            Attr attrOperID = doc.createAttribute("OperID");
            attrOperID.setValue(Byte.toString(tagSTART.oper));     //Операция
            nodeBegin.setAttributeNode(attrOperID);

            Attr attrSentDate = doc.createAttribute("SendDT");
            attrSentDate.setValue(dtf.format(tagSTART.sendDateTime));     //Дата и время отправки сообщения (в ОРПО)
            nodeBegin.setAttributeNode(attrSentDate);

            Attr attrRecvDate = doc.createAttribute("RecvDT");
            attrRecvDate.setValue(dtf.format(tagSTART.recvDateTime));     //Дата и время приема сообщения (КСЕФ)
            nodeBegin.setAttributeNode(attrRecvDate);

            Attr attrRecordsCnt = doc.createAttribute("RecordsCount");
            attrRecordsCnt.setValue(Integer.toString(tagSTART.recordsCount));     //Общее количество записей в пакете
            nodeBegin.setAttributeNode(attrRecordsCnt);

            Attr attrRcptType = doc.createAttribute("ReceiptType");
            attrRcptType.setValue(Byte.toString(tagSTART.receiptType));     //Тип фискального чека
            nodeBegin.setAttributeNode(attrRcptType);

            Attr attrRcptDate = doc.createAttribute("ReceiptDT");
            attrRcptDate.setValue(dtf.format(tagSTART.receiptDateTime));     //Дата и время открытия чека
            nodeBegin.setAttributeNode(attrRcptDate);

            Attr attrCashierName = doc.createAttribute("CashierName");
            attrCashierName.setValue(tagSTART.cashierName);     //Данные кассира (ОРПО)
            nodeBegin.setAttributeNode(attrCashierName);

            rootPacket.appendChild(nodeBegin);
        } catch (DOMException de) {
            msg.err(de.toString());
            return false;
        }
        return true;
    }

    private boolean xml_tagSALE(KSEF_REC_SALE tagSALE) {
        try {
            rootPacket.appendChild(doc.createComment("Rec item"));
            Element nodeSale = doc.createElement("SALE");
            Attr attrOperID = doc.createAttribute("OperID");
            attrOperID.setValue(Byte.toString(tagSALE.oper));     //Тип операции продажи 1-продажа, 2-возврат
            nodeSale.setAttributeNode(attrOperID);

            Attr attrNumber = doc.createAttribute("Number");
            attrNumber.setValue(Integer.toString(tagSALE.number));     //Номер операции продажи (в чеке начиная с 1
            nodeSale.setAttributeNode(attrNumber);

            Attr attrTax = doc.createAttribute("Tax");
            attrTax.setValue(Byte.toString(tagSALE.tax));     //Налоговая группа
            nodeSale.setAttributeNode(attrTax);

            Attr attrItemCode = doc.createAttribute("ItemCode");
            attrItemCode.setValue(Long.toString(decodeCode(tagSALE.itemCode)));     //Код товара (комментария)
            nodeSale.setAttributeNode(attrItemCode);

            Attr attrName = doc.createAttribute("ItemName");
            attrName.setValue(tagSALE.itemName);     //Наименование товара (комментария)
            nodeSale.setAttributeNode(attrName);

            Attr attrItemSum = doc.createAttribute("ItemSum");
            attrItemSum.setValue(Integer.toString(tagSALE.itemSum));     //Сумма продажи
            nodeSale.setAttributeNode(attrItemSum);

            Attr attrItemQty = doc.createAttribute("ItemQty");
            switch (tagSALE.itemUsePcn) {
                case (0x01):    //  Flag EM_USE_PCN
                    attrItemQty.setValue(String.format("%." + tagSALE.itemQtyPcn + "f", tagSALE.itemQty / Math.pow(10.0, tagSALE.itemQtyPcn)));     //Количество штук товара (!комментарий)
                    break;
                default:
                    attrItemQty.setValue(String.format("%.3f", tagSALE.itemQty / 1000.0));     //Количество штук товара (!комментарий)
                    break;
            }
            nodeSale.setAttributeNode(attrItemQty);

            Attr attrItemPrice = doc.createAttribute("ItemPrice");
            attrItemPrice.setValue(Integer.toString(tagSALE.itemPrice));     //Цена товара (комментария)
            nodeSale.setAttributeNode(attrItemPrice);

            rootPacket.appendChild(nodeSale);
        } catch (DOMException de) {
            msg.err(de.toString());
            return false;
        }
        return true;
    }

    private boolean xml_tagPAYMENT(KSEF_REC_PAYMENT tagPAYMENT) {
        try {
            rootPacket.appendChild(doc.createComment("Rec payment"));
            Element nodePayment = doc.createElement("PAYMENT");
            Attr attrOperID = doc.createAttribute("OperID");
            attrOperID.setValue(Byte.toString(tagPAYMENT.oper));     //Тип записи 5-оплата
            nodePayment.setAttributeNode(attrOperID);

            Attr attrNumber = doc.createAttribute("Number");
            attrNumber.setValue(Integer.toString(tagPAYMENT.number));     //Номер операции оплаты
            nodePayment.setAttributeNode(attrNumber);

            Attr attrPmtType = doc.createAttribute("PaymentType");
            attrPmtType.setValue(Byte.toString(tagPAYMENT.paymentType));     //Вид оплаты с 0-наличными
            nodePayment.setAttributeNode(attrPmtType);

            Attr attrPmtSum = doc.createAttribute("PaymentSum");
            attrPmtSum.setValue(Integer.toString(tagPAYMENT.paymentSum));     //Сумма оплаты
            nodePayment.setAttributeNode(attrPmtSum);

            Attr attrPmtRem = doc.createAttribute("PaymentRem");
            attrPmtRem.setValue(Integer.toString(tagPAYMENT.paymentRem));     //Остаток к оплате ((= 0 для последней оплаты)
            nodePayment.setAttributeNode(attrPmtRem);

            Attr attrPmtName = doc.createAttribute("PaymentName");
            attrPmtName.setValue(tagPAYMENT.paymentName);     //Имя платежного средства
            nodePayment.setAttributeNode(attrPmtName);

            Attr attrAuthCode = doc.createAttribute("AuthorizCode");
            attrAuthCode.setValue(tagPAYMENT.payTransactID);     //Код авторизации безналичной оплаты
            nodePayment.setAttributeNode(attrAuthCode);

            rootPacket.appendChild(nodePayment);
        } catch (DOMException de) {
            msg.err(de.toString());
            return false;
        }
        return true;
    }

    private boolean xml_tagEND(KSEF_REC_RECEIPT_END tagEND) {
        try {
            rootPacket.appendChild(doc.createComment("End of receipt"));
            Element nodeEnd = doc.createElement("END");
            Attr attrOperID = doc.createAttribute("OperID");
            attrOperID.setValue(Byte.toString(tagEND.oper));     //Тип записи 15-конец чека
            nodeEnd.setAttributeNode(attrOperID);

            Attr attrNumber = doc.createAttribute("Number");
            attrNumber.setValue(Integer.toString(tagEND.number));     //Общее количество записей в чеке
            nodeEnd.setAttributeNode(attrNumber);

            Attr attrRcptNumber = doc.createAttribute("ReceiptNo");
            attrRcptNumber.setValue(Long.toString(tagEND.receiptNo));     //Регистрационный (фискальный номер) чека
            nodeEnd.setAttributeNode(attrRcptNumber);

            nodeEnd.appendChild(doc.createComment("Receipt taxes"));
            for (int i = 0; i < 7; i++) {
                Element nodeTax = doc.createElement("TAX" + (i + 1));
                Attr attrTaxFlags = doc.createAttribute("TaxFlags");
                attrTaxFlags.setValue(Byte.toString(tagEND.receiptTax[i].taxFlags));     //Флаги налоговой группы
                nodeTax.setAttributeNode(attrTaxFlags);

                Attr attrBaseTaxRate = doc.createAttribute("BaseTaxRate");
                attrBaseTaxRate.setValue(Integer.toString(tagEND.receiptTax[i].baseTaxPercent));     //Базовый процент налога
                nodeTax.setAttributeNode(attrBaseTaxRate);

                Attr attrAddTaxRate = doc.createAttribute("AddTaxRate");
                attrAddTaxRate.setValue(Integer.toString(tagEND.receiptTax[i].addTaxPercent));     //Дополнительный процент налога
                nodeTax.setAttributeNode(attrAddTaxRate);

                Attr attrBaseTaxSum = doc.createAttribute("BaseTaxSum");
                attrBaseTaxSum.setValue(Long.toString(tagEND.receiptTax[i].baseTaxSum));     //Базовая сумма налога
                nodeTax.setAttributeNode(attrBaseTaxSum);

                Attr attrAddTaxSum = doc.createAttribute("AddTaxSum");
                attrAddTaxSum.setValue(Long.toString(tagEND.receiptTax[i].addTaxSum));     //Дополнительная сумма налога
                nodeTax.setAttributeNode(attrAddTaxSum);

                Attr attrTurnSum = doc.createAttribute("TurnSum");
                attrTurnSum.setValue(Long.toString(tagEND.receiptTax[i].turnSum));     //Оборотная сумма налога
                nodeTax.setAttributeNode(attrTurnSum);

                nodeEnd.appendChild(nodeTax);
            }
            rootPacket.appendChild(nodeEnd);
        } catch (DOMException de) {
            msg.err(de.toString());
            return false;
        }
        return true;
    }

    private boolean xml_tagDISCOUNT(KSEF_REC_DISCOUNT tagDISCOUNT) {
        try {
            rootPacket.appendChild(doc.createComment("Rec discount"));
            Element nodeDiscount = doc.createElement("DISCOUNT");
            Attr attrOperID = doc.createAttribute("OperID");
            attrOperID.setValue(Byte.toString(tagDISCOUNT.oper));     //Выбор счетчиков 3-скидка, 4-наценка
            nodeDiscount.setAttributeNode(attrOperID);

            Attr attrNumber = doc.createAttribute("Number");
            attrNumber.setValue(Integer.toString(tagDISCOUNT.number));     //Номер операции
            nodeDiscount.setAttributeNode(attrNumber);

            Attr attrDscntMethod = doc.createAttribute("DiscountMethod");
            attrDscntMethod.setValue(Byte.toString(tagDISCOUNT.discountMethod));     //Способ скидки
            nodeDiscount.setAttributeNode(attrDscntMethod);

            Attr attrDscntType = doc.createAttribute("DiscountType");
            attrDscntType.setValue(Byte.toString(tagDISCOUNT.discountType));     //Вид скидки
            nodeDiscount.setAttributeNode(attrDscntType);

            Attr attrDscntValue = doc.createAttribute("DiscountPercent");
            attrDscntValue.setValue(Integer.toString(tagDISCOUNT.discountPercent));     //Процент скидки / наценки
            nodeDiscount.setAttributeNode(attrDscntValue);

            Attr attrDscntSum = doc.createAttribute("DiscountSum");
            attrDscntSum.setValue(Integer.toString(tagDISCOUNT.discountSum));     //Сумма скидки / наценки
            nodeDiscount.setAttributeNode(attrDscntSum);

            nodeDiscount.appendChild(doc.createComment("Discount tax sum"));
            for (int i = 0; i < 8; i++) {
                Element nodeTax = doc.createElement("TAX" + (i + 1));
                Attr attrDscntTaxSum = doc.createAttribute("DiscountTaxSum");
                attrDscntTaxSum.setValue(Integer.toString(tagDISCOUNT.discountTaxSum[i]));     //Скидки / наценки по группам налогов
                nodeTax.setAttributeNode(attrDscntTaxSum);
                nodeDiscount.appendChild(nodeTax);
            }

            Attr attrTransactionID = doc.createAttribute("TransactionID");
            attrTransactionID.setValue(tagDISCOUNT.discTransactID);     //Номер авторизации для бонусной карты
            nodeDiscount.setAttributeNode(attrTransactionID);

            Attr attrDiscountName = doc.createAttribute("DiscountName");
            attrDiscountName.setValue(tagDISCOUNT.discountName);     //Наименование скидки / наценки
            nodeDiscount.setAttributeNode(attrDiscountName);

            rootPacket.appendChild(nodeDiscount);
        } catch (DOMException de) {
            msg.err(de.toString());
            return false;
        }
        return true;
    }

    private boolean xml_tagIO(KSEF_REC_IO tagIO) {
        try {
            rootPacket.appendChild(doc.createComment("Rec input/output cash"));
            Element nodeIO = doc.createElement("IO");
            Attr attrOperID = doc.createAttribute("OperID");
            attrOperID.setValue(Byte.toString(tagIO.oper));     //Выбор счетчика 6-вход, 7-выход
            nodeIO.setAttributeNode(attrOperID);

            Attr attrNumber = doc.createAttribute("Number");
            attrNumber.setValue(Integer.toString(tagIO.number));     //Номер операции
            nodeIO.setAttributeNode(attrNumber);

            Attr attrIOType = doc.createAttribute("IOType");
            attrIOType.setValue(Byte.toString(tagIO.ioType));     //Тип операции Плюс / Минус
            nodeIO.setAttributeNode(attrIOType);

            Attr attrIOSum = doc.createAttribute("IOSum");
            attrIOSum.setValue(Integer.toString(tagIO.ioSum));     //Сумма операции
            nodeIO.setAttributeNode(attrIOSum);

            Attr attrIODrawerSum = doc.createAttribute("IODrawerSum");
            attrIODrawerSum.setValue(Integer.toString(tagIO.ioDrawerSum));     //Сумма в денежном ящике после операции
            nodeIO.setAttributeNode(attrIODrawerSum);

            rootPacket.appendChild(nodeIO);
        } catch (DOMException de) {
            msg.err(de.toString());
            return false;
        }
        return true;
    }

    private boolean xml_tagCOMMENT(KSEF_REC_COMMENT tagCOMMENT) {
        try {
            rootPacket.appendChild(doc.createComment("Rec comment line"));
            Element nodeComment = doc.createElement("COMMENT");
            Attr attrOperID = doc.createAttribute("OperID");
            attrOperID.setValue(Byte.toString(tagCOMMENT.oper));     //Тип записи 8-коментарий
            nodeComment.setAttributeNode(attrOperID);

            Attr attrNumber = doc.createAttribute("Number");
            attrNumber.setValue(Integer.toString(tagCOMMENT.number));     //Номер записи
            nodeComment.setAttributeNode(attrNumber);

            Attr attrCmtType = doc.createAttribute("CommentType");
            attrCmtType.setValue(Byte.toString(tagCOMMENT.commentType));     //Тип комментария/способ печати
            nodeComment.setAttributeNode(attrCmtType);

            Attr attrCmtText = doc.createAttribute("CommentText");
            attrCmtText.setValue(tagCOMMENT.commentText);     //Текст комментария
            nodeComment.setAttributeNode(attrCmtText);

            rootPacket.appendChild(nodeComment);
        } catch (DOMException de) {
            msg.err(de.toString());
            return false;
        }
        return true;
    }

    private boolean xml_tagVOID(KSEF_REC_VOID tagVOID) {
        try {
            rootPacket.appendChild(doc.createComment("Rec void"));
            Element nodeVoid = doc.createElement("VOID");
            Attr attrOperID = doc.createAttribute("OperID");
            attrOperID.setValue(Byte.toString(tagVOID.oper));     //Тип записи 10-аннулирование
            nodeVoid.setAttributeNode(attrOperID);

            Attr attrNumber = doc.createAttribute("Number");
            attrNumber.setValue(Integer.toString(tagVOID.number));     //Номер записи
            nodeVoid.setAttributeNode(attrNumber);

            Attr attrVoidFO = doc.createAttribute("VoidFO");
            attrVoidFO.setValue(Integer.toString(tagVOID.voidFO));     //Номер начальной аннулированной операции
            nodeVoid.setAttributeNode(attrVoidFO);

            Attr attrVoidLO = doc.createAttribute("VoidLO");
            attrVoidLO.setValue(Integer.toString(tagVOID.voidLO));     //Номер конечной аннулированной операции
            nodeVoid.setAttributeNode(attrVoidLO);

            rootPacket.appendChild(nodeVoid);
        } catch (DOMException de) {
            msg.err(de.toString());
            return false;
        }
        return true;
    }

    private boolean xml_tagCANCEL(KSEF_REC_CANCEL tagCANCEL) {
        try {
            rootPacket.appendChild(doc.createComment("Cancel receipt"));
            Element nodeCancel = doc.createElement("CANCEL");
            Attr attrOperID = doc.createAttribute("OperID");
            attrOperID.setValue(Byte.toString(tagCANCEL.oper));     //Тип записи 14-аннулирование всего чека
            nodeCancel.setAttributeNode(attrOperID);

            Attr attrNumber = doc.createAttribute("Number");
            attrNumber.setValue(Integer.toString(tagCANCEL.number));     //Номер записи
            nodeCancel.setAttributeNode(attrNumber);
            rootPacket.appendChild(nodeCancel);
        } catch (DOMException de) {
            msg.err(de.toString());
            return false;
        }
        return true;
    }

    private boolean xml_tagPERS(KSEF_REC_PERS tagPERS, long packetID) {
        try {
            rootPacket = doc.createElement("PACKET");
            rootElement.appendChild(rootPacket);

            rootPacket.appendChild(doc.createComment("Packet information"));
            Element nodeInfo = doc.createElement("INFO");
            Attr attrPacketID = doc.createAttribute("PacketID");
            attrPacketID.setValue(Long.toString(packetID));     //Сквозная ID рассылаемого пакета
            nodeInfo.setAttributeNode(attrPacketID);

            Attr attrSerialNumber = doc.createAttribute("SerialNumber");
            attrSerialNumber.setValue(tagPERS.regInfo.serialNumber);    //Серийный номер РРО
            nodeInfo.setAttributeNode(attrSerialNumber);
            serial = tagPERS.regInfo.serialNumber.trim();

            Attr attrFiscalNumber = doc.createAttribute("FiscalNumber");
            attrFiscalNumber.setValue(tagPERS.regInfo.fiscalNumber);    //Фискальный номер РРО (= серийный номер FSDRV)
            nodeInfo.setAttributeNode(attrFiscalNumber);

            Attr attrTaxNumber = doc.createAttribute("TaxNumber");
            attrTaxNumber.setValue(tagPERS.regInfo.taxNumber);       //Фисциальный+идентификационный+крипто-особый номер
            nodeInfo.setAttributeNode(attrTaxNumber);

            rootPacket.appendChild(nodeInfo);

            rootPacket.appendChild(doc.createComment("Rec personalization"));
            Element nodePers = doc.createElement("PERS");
            Attr attrOperID = doc.createAttribute("OperID");
            attrOperID.setValue(Byte.toString(tagPERS.oper));     //Тип записи 32-регистрация в ОРПО
            nodePers.setAttributeNode(attrOperID);

            Attr attrSendDT = doc.createAttribute("SendDT");
            attrSendDT.setValue(dtf.format(tagPERS.sendDateTime));     //Дата и время отправки сообщения (в ОРПО)
            nodePers.setAttributeNode(attrSendDT);

            Attr attrRecvDT = doc.createAttribute("RecvDT");
            attrRecvDT.setValue(dtf.format(tagPERS.recvDateTime));     //Дата и время получения сообщения (в ОРПО)
            nodePers.setAttributeNode(attrRecvDT);

            Attr attrPersResult = doc.createAttribute("PersResult");
            attrPersResult.setValue(Integer.toString(tagPERS.regResult));     //Результат регистрации в ОРПО
            nodePers.setAttributeNode(attrPersResult);

            rootPacket.appendChild(doc.createComment("Registration information"));
            rootPacket.appendChild(nodePers);
        } catch (DOMException de) {
            msg.err(de.toString());
            return false;
        }
        return true;
    }

    private boolean xml_tagZ_REPORT(KSEF_REC_Z_REPORT tagZ_REPORT, long packetID) {
        try {
            rootPacket = doc.createElement("PACKET");
            rootElement.appendChild(rootPacket);

            rootPacket.appendChild(doc.createComment("Packet information"));
            Element nodeInfo = doc.createElement("INFO");
            Attr attrPacketID = doc.createAttribute("PacketID");
            attrPacketID.setValue(Long.toString(packetID));     //Сквозная ID рассылаемого пакета
            nodeInfo.setAttributeNode(attrPacketID);

            Attr attrSerialNumber = doc.createAttribute("SerialNumber");
            attrSerialNumber.setValue(tagZ_REPORT.regInfo.serialNumber);    //Серийный номер РРО
            nodeInfo.setAttributeNode(attrSerialNumber);
            serial = tagZ_REPORT.regInfo.serialNumber.trim();

            Attr attrFiscalNumber = doc.createAttribute("FiscalNumber");
            attrFiscalNumber.setValue(tagZ_REPORT.regInfo.fiscalNumber);    //Фискальный номер РРО (= серийный номер FSDRV)
            nodeInfo.setAttributeNode(attrFiscalNumber);

            Attr attrTaxNumber = doc.createAttribute("TaxNumber");
            attrTaxNumber.setValue(tagZ_REPORT.regInfo.taxNumber);       //Фисциальный+идентификационный+крипто-особый номер
            nodeInfo.setAttributeNode(attrTaxNumber);

            Attr attrID_Dev = doc.createAttribute("ID_Dev");
            attrID_Dev.setValue(Long.toString(byteArrayToLong(tagZ_REPORT.mac.id_DEV)));     //Идентификатор устройства
            nodeInfo.setAttributeNode(attrID_Dev);

            rootPacket.appendChild(nodeInfo);

            rootPacket.appendChild(doc.createComment("Rec Z-report"));
            Element nodeZRep = doc.createElement("Z_REPORT");
            Attr attrOperID = doc.createAttribute("OperID");
            attrOperID.setValue(Byte.toString(tagZ_REPORT.oper));     //Тип записи 48-Z_REPORT
            nodeZRep.setAttributeNode(attrOperID);

            Attr attrSendDT = doc.createAttribute("SendDT");
            attrSendDT.setValue(dtf.format(tagZ_REPORT.sendDateTime));     //Дата и время отправки сообщения (в ОРПО)
            nodeZRep.setAttributeNode(attrSendDT);

            Attr attrRecvDT = doc.createAttribute("RecvDT");
            attrRecvDT.setValue(dtf.format(tagZ_REPORT.recvDateTime));     //Дата и время получения сообщения (в ОРПО)
            nodeZRep.setAttributeNode(attrRecvDT);

            Attr attrReportNo = doc.createAttribute("ReportNo");
            attrReportNo.setValue(Integer.toString(tagZ_REPORT.reportNo));     //номер Z-отчета
            nodeZRep.setAttributeNode(attrReportNo);

            Attr attrReportDT = doc.createAttribute("ReportDT");
            attrReportDT.setValue(dtf.format(tagZ_REPORT.reportDateTime));     //дата/время Z-отчета
            nodeZRep.setAttributeNode(attrReportDT);

            Attr attrSaleRcptCount = doc.createAttribute("SaleRcptCount");
            attrSaleRcptCount.setValue(Long.toString(tagZ_REPORT.saleRcptCount));     //Дневное количество чеков продажи
            nodeZRep.setAttributeNode(attrSaleRcptCount);

            Attr attrRefundRcptCount = doc.createAttribute("RefundRcptCount");
            attrRefundRcptCount.setValue(Long.toString(tagZ_REPORT.refundRcptCount));     //Дневное количество чеков возврата
            nodeZRep.setAttributeNode(attrRefundRcptCount);

            Attr attrCashierName = doc.createAttribute("CashierName");
            attrCashierName.setValue(tagZ_REPORT.cashierName);     //Данные кассира (ОРПО)
            nodeZRep.setAttributeNode(attrCashierName);

            nodeZRep.appendChild(doc.createComment("Daily taxes by Z-report"));
            for (int i = 0; i < 8; i++) {
                Element nodeTax = doc.createElement("TAX" + (i + 1));
                Attr attrTaxFlags = doc.createAttribute("TaxFlags");
                attrTaxFlags.setValue(Byte.toString(tagZ_REPORT.recReportTaxArr[i].taxFlags));     //Флаги
                nodeTax.setAttributeNode(attrTaxFlags);

                Attr attrTaxDate = doc.createAttribute("TaxDate");
                attrTaxDate.setValue(dtfs.format(tagZ_REPORT.recReportTaxArr[i].taxDate));     //Дата изменения
                nodeTax.setAttributeNode(attrTaxDate);

                Attr attrBaseTaxRate = doc.createAttribute("BaseTaxRate");
                attrBaseTaxRate.setValue(Integer.toString(tagZ_REPORT.recReportTaxArr[i].baseTaxPercent));     //Базовый процент налога
                nodeTax.setAttributeNode(attrBaseTaxRate);

                Attr attrAddTaxRate = doc.createAttribute("AddTaxRate");
                attrAddTaxRate.setValue(Integer.toString(tagZ_REPORT.recReportTaxArr[i].addTaxPercent));     //Дополнительный процент налога
                nodeTax.setAttributeNode(attrAddTaxRate);

                Attr attrBaseTaxInSum = doc.createAttribute("BaseTaxInSum");
                attrBaseTaxInSum.setValue(Integer.toString(tagZ_REPORT.recReportTaxArr[i].baseTaxInSum));     //Базовый вход. оборот
                nodeTax.setAttributeNode(attrBaseTaxInSum);

                Attr attrBaseTaxOutSum = doc.createAttribute("BaseTaxOutSum");
                attrBaseTaxOutSum.setValue(Integer.toString(tagZ_REPORT.recReportTaxArr[i].baseTaxOutSum));     //Базовый исход. оборот
                nodeTax.setAttributeNode(attrBaseTaxOutSum);

                Attr attrAddTaxInSum = doc.createAttribute("AddTaxInSum");
                attrAddTaxInSum.setValue(Integer.toString(tagZ_REPORT.recReportTaxArr[i].addTaxInSum));     //Дополнительный входной оборот
                nodeTax.setAttributeNode(attrAddTaxInSum);

                Attr attrAddTaxOutSum = doc.createAttribute("AddTaxOutSum");
                attrAddTaxOutSum.setValue(Integer.toString(tagZ_REPORT.recReportTaxArr[i].addTaxOutSum));     //Дополнительный исходящий оборот
                nodeTax.setAttributeNode(attrAddTaxOutSum);

                Attr attrTurnInSum = doc.createAttribute("TurnInSum");
                attrTurnInSum.setValue(Integer.toString(tagZ_REPORT.recReportTaxArr[i].turnInSum));     //Общий входной оборот
                nodeTax.setAttributeNode(attrTurnInSum);

                Attr attrTurnOutSum = doc.createAttribute("TurnOutSum");
                attrTurnOutSum.setValue(Integer.toString(tagZ_REPORT.recReportTaxArr[i].turnOutSum));     //Общий исходящий оборот
                nodeTax.setAttributeNode(attrTurnOutSum);

                nodeZRep.appendChild(nodeTax);
            }

            nodeZRep.appendChild(doc.createComment("Daily total sums by payment forms"));
            for (int i = 0; i < 10; i++) {
                Element nodePayment = doc.createElement("PAYMENT" + (i + 1));

                Attr attrSaleSum = doc.createAttribute("SaleSum");
                attrSaleSum.setValue(Long.toString(tagZ_REPORT.saleSumArr[i]));     //Сумма продажи
                nodePayment.setAttributeNode(attrSaleSum);

                Attr attrRefundSum = doc.createAttribute("RefundSum");
                attrRefundSum.setValue(Long.toString(tagZ_REPORT.refundSumArr[i]));     //Сумма возврата
                nodePayment.setAttributeNode(attrRefundSum);

                nodeZRep.appendChild(nodePayment);
            }

            nodeZRep.appendChild(doc.createComment("Daily sums of IO operation"));
            Element nodeIOTotal = doc.createElement("IO_TOTAL");

            Attr attrInSum = doc.createAttribute("InSum");
            attrInSum.setValue(Long.toString(tagZ_REPORT.inSum));     //Общая сумма входа
            nodeIOTotal.setAttributeNode(attrInSum);

            Attr attrOutSum = doc.createAttribute("OutSum");
            attrOutSum.setValue(Long.toString(tagZ_REPORT.outSum));     //Общая сумма выхода
            nodeIOTotal.setAttributeNode(attrOutSum);

            nodeZRep.appendChild(nodeIOTotal);

            rootPacket.appendChild(nodeZRep);
        } catch (DOMException de) {
            msg.err(de.toString());
            return false;
        }
        return true;
    }

    public boolean xmlSaveDOMDocument(String xmlFilePath) throws ParserConfigurationException {
        if (buffer.length < 5) return false;

        try {
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

            doc = docBuilder.newDocument();
            doc.setXmlStandalone(true);
            // element root
            rootElement = doc.createElement("KSEF");
            doc.appendChild(rootElement);
            rootElement.setAttribute("xmlns", "http://www.ksef-vendor.example");

            Element header = doc.createElement("HEADER");
            rootElement.appendChild(header);

            header.appendChild(doc.createComment("Model of fiscal printer"));
            Element model = doc.createElement("MODEL");
            try {
                model.appendChild(doc.createTextNode(
                        new String(Arrays.copyOfRange(buffer, 4, 13), "Cp1251").replace('\u0000', ' ').trim()));
            } catch (UnsupportedEncodingException uee) {
                msg.err(uee.toString());
            }
            header.appendChild(model);

            header.appendChild(doc.createComment("Firmware version"));
            Element firmware = doc.createElement("FIRMWARE");
            try {
                firmware.appendChild(doc.createTextNode(
                        new String(Arrays.copyOfRange(buffer, 13, 18), "Cp1251").replace('\u0000', ' ').trim()));
            } catch (UnsupportedEncodingException uee) {
                msg.err(uee.toString());
            }
            header.appendChild(firmware);

            //start read packet
            int i = 18;
            long packetID = 0;
            while (i < (buffer.length - 2)) {
                switch (buffer[i]) {
                    case (0x30): {                  //KSEF_REC_Z_REPORT (0x30)
                        KSEF_REC_Z_REPORT tagZ_REPORT = new KSEF_REC_Z_REPORT();
                        byte[] buf = Arrays.copyOfRange(buffer, i, i + 459);
                        tagZ_REPORT.oper = buf[0];
                        tagZ_REPORT.sectorsCount = buf[1];
                        tagZ_REPORT.sendDateTime = getDate(Arrays.copyOfRange(buf, 2, 6));
                        tagZ_REPORT.recvDateTime = getDate(Arrays.copyOfRange(buf, 6, 10));
                        tagZ_REPORT.reportNo = byteArrayToShort(Arrays.copyOfRange(buf, 10, 12));
                        tagZ_REPORT.reportDateTime = getDate(Arrays.copyOfRange(buf, 12, 16));
                        tagZ_REPORT.saleRcptCount = byteArrayToInt(Arrays.copyOfRange(buf, 16, 20));
                        tagZ_REPORT.refundRcptCount = byteArrayToInt(Arrays.copyOfRange(buf, 20, 24));
                        Calendar calendar = Calendar.getInstance();
                        for (int ii = 0; ii < 8; ii++) {
                            int j = ii * 31;
                            tagZ_REPORT.recReportTaxArr[ii] = new KSEF_REC_REPORT_TAX();
                            tagZ_REPORT.recReportTaxArr[ii].taxFlags = buf[24 + j];
                            try {
                                int date = byteArrayToShort(Arrays.copyOfRange(buf, 25 + j, 27 + j));
                                byte year = (byte) ((date >> 9) & 0x7F);
                                byte month = (byte) ((date >> 5) & 0x0F);
                                byte day = (byte) ((date) & 0x1F);
                                calendar.set(2000 + year, (month > 0) ? (month - 1) : 0, (day > 0) ? day : 1, 0, 0, 0);
                                tagZ_REPORT.recReportTaxArr[ii].taxDate = calendar.getTime();
                            } catch (Exception e) {
                                msg.err(e.toString());
                                calendar.set(2000, 0, 1);
                                tagZ_REPORT.recReportTaxArr[ii].taxDate = calendar.getTime();
                            }
                            tagZ_REPORT.recReportTaxArr[ii].baseTaxPercent = byteArrayToShort(Arrays.copyOfRange(buf, 27 + j, 29 + j));
                            tagZ_REPORT.recReportTaxArr[ii].addTaxPercent = byteArrayToShort(Arrays.copyOfRange(buf, 29 + j, 31 + j));
                            tagZ_REPORT.recReportTaxArr[ii].baseTaxInSum = byteArrayToInt(Arrays.copyOfRange(buf, 31 + j, 35 + j));
                            tagZ_REPORT.recReportTaxArr[ii].baseTaxOutSum = byteArrayToInt(Arrays.copyOfRange(buf, 35 + j, 39 + j));
                            tagZ_REPORT.recReportTaxArr[ii].addTaxInSum = byteArrayToInt(Arrays.copyOfRange(buf, 39 + j, 43 + j));
                            tagZ_REPORT.recReportTaxArr[ii].addTaxOutSum = byteArrayToInt(Arrays.copyOfRange(buf, 43 + j, 47 + j));
                            tagZ_REPORT.recReportTaxArr[ii].turnInSum = byteArrayToInt(Arrays.copyOfRange(buf, 47 + j, 51 + j));
                            tagZ_REPORT.recReportTaxArr[ii].turnOutSum = byteArrayToInt(Arrays.copyOfRange(buf, 51 + j, 55 + j));
                        }
                        for (int ii = 0; ii < 10; ii++) {
                            int j = ii * 4;
                            tagZ_REPORT.saleSumArr[ii] = byteArrayToInt(Arrays.copyOfRange(buf, 272 + j, 276 + j));
                        }
                        for (int ii = 0; ii < 10; ii++) {
                            int j = ii * 4;
                            tagZ_REPORT.refundSumArr[ii] = byteArrayToInt(Arrays.copyOfRange(buf, 312 + j, 316 + j));
                        }
                        tagZ_REPORT.inSum = byteArrayToInt(Arrays.copyOfRange(buf, 352, 356));
                        tagZ_REPORT.outSum = byteArrayToInt(Arrays.copyOfRange(buf, 356, 360));
                        try {
                            tagZ_REPORT.regInfo.serialNumber = new String(Arrays.copyOfRange(buf, 360, 371), "Cp1251").replace('\u0000', ' ').trim();
                            tagZ_REPORT.regInfo.fiscalNumber = new String(Arrays.copyOfRange(buf, 371, 382), "Cp1251").replace('\u0000', ' ').trim();
                            tagZ_REPORT.regInfo.taxNumber = new String(Arrays.copyOfRange(buf, 382, 398), "Cp1251").replace('\u0000', ' ').trim();
                            tagZ_REPORT.cashierName = new String(Arrays.copyOfRange(buf, 398, 414), "Cp1251").replace('\u0000', ' ').trim();
                        } catch (UnsupportedEncodingException uee) {
                            msg.err(uee.toString());
                        }
                        tagZ_REPORT.mac.tel_Identifier = byteArrayToShort(Arrays.copyOfRange(buf, 414, 416));
                        tagZ_REPORT.mac.tel_Length = byteArrayToInt(Arrays.copyOfRange(buf, 416, 420));
                        tagZ_REPORT.mac.flags_TLG = buf[420];
                        tagZ_REPORT.mac.vk_ENC = Arrays.copyOfRange(buf, 421, 423);
                        tagZ_REPORT.mac.vk_MAC = Arrays.copyOfRange(buf, 423, 425);
                        tagZ_REPORT.mac.id_SAM = Arrays.copyOfRange(buf, 425, 429);
                        tagZ_REPORT.mac.nt_SAM = Arrays.copyOfRange(buf, 429, 433);
                        tagZ_REPORT.mac.nt_SESSION = Arrays.copyOfRange(buf, 433, 435);
                        tagZ_REPORT.mac.id_DEV = Arrays.copyOfRange(buf, 435, 439);
                        tagZ_REPORT.mac.data_MAC = Arrays.copyOfRange(buf, 439, 443);
                        tagZ_REPORT.md5 = Arrays.copyOfRange(buf, 443, 459);
                        i += 512;
                        if (!xml_tagZ_REPORT(tagZ_REPORT, packetID)) {
                            msg.out("tagZ_REPORT failed.");
                            return false;
                        }
                        break;
                    }
                    case (0x20): {                  //KSEF_REC_PERS (0x20)
                        KSEF_REC_PERS tagPERS = new KSEF_REC_PERS();
                        byte[] buf = Arrays.copyOfRange(buffer, i, i + 74);
                        tagPERS.oper = buf[0];
                        tagPERS.sectorsCount = buf[1];
                        tagPERS.sendDateTime = getDate(Arrays.copyOfRange(buf, 2, 6));
                        tagPERS.recvDateTime = getDate(Arrays.copyOfRange(buf, 6, 10));
                        tagPERS.regResult = byteArrayToShort(Arrays.copyOfRange(buf, 10, 12));
                        tagPERS.reserved1 = byteArrayToShort(Arrays.copyOfRange(buf, 12, 14));
                        tagPERS.reserved2 = byteArrayToShort(Arrays.copyOfRange(buf, 14, 16));
                        tagPERS.reserved3 = byteArrayToShort(Arrays.copyOfRange(buf, 16, 18));
                        try {
                            tagPERS.regInfo.serialNumber = new String(Arrays.copyOfRange(buf, 18, 29), "Cp1251").replace('\u0000', ' ').trim();
                            tagPERS.regInfo.fiscalNumber = new String(Arrays.copyOfRange(buf, 29, 40), "Cp1251").replace('\u0000', ' ').trim();
                            tagPERS.regInfo.taxNumber = new String(Arrays.copyOfRange(buf, 40, 56), "Cp1251").replace('\u0000', ' ').trim();
                        } catch (UnsupportedEncodingException uee) {
                            msg.err(uee.toString());
                        }
                        tagPERS.typeRRO = buf[56];
                        tagPERS.typeRRODPS = buf[57];
                        tagPERS.md5 = Arrays.copyOfRange(buf, 58, 74);
                        i += 128;      //base record size - 74, but packet record size multiples 32
                        if (!xml_tagPERS(tagPERS, packetID)) {
                            msg.out("tagPERS failed.");
                            return false;
                        }
                        break;
                    }
                    case (15): {                    //KSEF_REC_RECEIPT_END (0x0F)
                        KSEF_REC_RECEIPT_END tagEND = new KSEF_REC_RECEIPT_END();
                        byte[] buf = Arrays.copyOfRange(buffer, i, i + 126);
                        tagEND.oper = buf[0];
                        tagEND.number = byteArrayToShort(Arrays.copyOfRange(buf, 1, 3));
                        tagEND.receiptNo = byteArrayToInt(Arrays.copyOfRange(buf, 3, 7));
                        for (int ii = 0; ii < 7; ii++) {
                            int j = ii * 17;
                            tagEND.receiptTax[ii] = new KSEF_REC_RECEIPT_TAX();
                            tagEND.receiptTax[ii].taxFlags = buf[7 + j];
                            tagEND.receiptTax[ii].baseTaxPercent = byteArrayToShort(Arrays.copyOfRange(buf, 8 + j, 10 + j));
                            tagEND.receiptTax[ii].addTaxPercent = byteArrayToShort(Arrays.copyOfRange(buf, 10 + j, 12 + j));
                            tagEND.receiptTax[ii].baseTaxSum = byteArrayToInt(Arrays.copyOfRange(buf, 12 + j, 16 + j));
                            tagEND.receiptTax[ii].addTaxSum = byteArrayToInt(Arrays.copyOfRange(buf, 16 + j, 20 + j));
                            tagEND.receiptTax[ii].turnSum = byteArrayToInt(Arrays.copyOfRange(buf, 20 + j, 24 + j));
                        }
                        i += 128;
                        if (!xml_tagEND(tagEND)) {
                            msg.out("tagEND failed.");
                            return false;
                        }
                        break;
                    }
                    case (14): {                    //KSEF_REC_CANCEL (0x0E)
                        KSEF_REC_CANCEL tagCANCEL = new KSEF_REC_CANCEL();
                        byte[] buf = Arrays.copyOfRange(buffer, i, i + 3);
                        tagCANCEL.oper = buf[0];
                        tagCANCEL.number = byteArrayToShort(Arrays.copyOfRange(buf, 1, 3));
                        i += 128;
                        if (!xml_tagCANCEL(tagCANCEL)) {
                            msg.out("tagCANCEL failed.");
                            return false;
                        }
                        break;
                    }
                    case (10): {                    //KSEF_REC_VOID (0x0A)
                        KSEF_REC_VOID tagVOID = new KSEF_REC_VOID();
                        byte[] buf = Arrays.copyOfRange(buffer, i, i + 8);
                        tagVOID.oper = buf[0];
                        tagVOID.rfu = buf[1];
                        tagVOID.number = byteArrayToShort(Arrays.copyOfRange(buf, 2, 4));
                        tagVOID.voidFO = byteArrayToShort(Arrays.copyOfRange(buf, 4, 6));
                        tagVOID.voidLO = byteArrayToShort(Arrays.copyOfRange(buf, 6, 8));
                        i += 128;
                        if (!xml_tagVOID(tagVOID)) {
                            msg.out("tagVOID failed.");
                            return false;
                        }
                        break;
                    }
                    case (8): {                     //KSEF_REC_COMMENT (0x08)
                        KSEF_REC_COMMENT tagCOMMENT = new KSEF_REC_COMMENT();
                        byte[] buf = Arrays.copyOfRange(buffer, i, i + 116);
                        tagCOMMENT.oper = buf[0];
                        tagCOMMENT.commentType = buf[1];
                        tagCOMMENT.number = byteArrayToShort(Arrays.copyOfRange(buf, 2, 4));
                        try {
                            tagCOMMENT.commentText = (new String(Arrays.copyOfRange(buf, 4, 112), "Cp1251")).replace('\u0000', ' ').trim();
                        } catch (UnsupportedEncodingException uee) {
                            msg.err(uee.toString());
                        }
                        i += 128;
                        if (!xml_tagCOMMENT(tagCOMMENT)) {
                            msg.out("tagCOMMENT failed.");
                            return false;
                        }
                        break;
                    }
                    case (6):
                    case (7): {                     //KSEF_REC_IO (0x06,0x07)
                        KSEF_REC_IO tagIO = new KSEF_REC_IO();
                        byte[] buf = Arrays.copyOfRange(buffer, i, i + 12);
                        tagIO.oper = buf[0];
                        tagIO.ioType = buf[1];
                        tagIO.number = byteArrayToShort(Arrays.copyOfRange(buf, 2, 4));
                        tagIO.ioSum = byteArrayToInt(Arrays.copyOfRange(buf, 4, 8));
                        tagIO.ioDrawerSum = byteArrayToInt(Arrays.copyOfRange(buf, 8, 12));
                        i += 128;
                        if (!xml_tagIO(tagIO)) {
                            msg.out("tagIO failed.");
                            return false;
                        }
                        break;
                    }
                    case (5): {                     //KSEF_REC_PAYMENT (0x05)
                        KSEF_REC_PAYMENT tagPAYMENT = new KSEF_REC_PAYMENT();
                        byte[] buf = Arrays.copyOfRange(buffer, i, i + 76);
                        tagPAYMENT.oper = buf[0];
                        tagPAYMENT.paymentType = buf[1];
                        tagPAYMENT.number = byteArrayToShort(Arrays.copyOfRange(buf, 2, 4));
                        tagPAYMENT.paymentSum = byteArrayToInt(Arrays.copyOfRange(buf, 4, 8));
                        tagPAYMENT.paymentRem = byteArrayToInt(Arrays.copyOfRange(buf, 8, 12));
                        try {
                            tagPAYMENT.paymentName = new String(Arrays.copyOfRange(buf, 12, 44), "Cp1251").replace('\u0000', ' ').trim();
                            tagPAYMENT.payTransactID = new String(Arrays.copyOfRange(buf, 44, 76), "Cp1251").replace('\u0000', ' ').trim();
                        } catch (UnsupportedEncodingException uee) {
                            msg.err(uee.toString());
                        }
                        i += 128;
                        if (!xml_tagPAYMENT(tagPAYMENT)) {
                            msg.out("tagPAYMENT failed.");
                            return false;
                        }
                        break;
                    }
                    case (3):
                    case (4): {                     //KSEF_REC_DISCOUNT (0x03,0x04)
                        KSEF_REC_DISCOUNT tagDISCOUNT = new KSEF_REC_DISCOUNT();
                        byte[] buf = Arrays.copyOfRange(buffer, i, i + 93);
                        tagDISCOUNT.oper = buf[0];
                        tagDISCOUNT.discountMethod = buf[1];
                        tagDISCOUNT.number = byteArrayToShort(Arrays.copyOfRange(buf, 2, 4));
                        tagDISCOUNT.discountType = buf[4];
                        if (tagDISCOUNT.discountType == 0) {
                            tagDISCOUNT.discountPercent = 0;
                        } else {
                            tagDISCOUNT.discountPercent = byteArrayToInt(Arrays.copyOfRange(buf, 5, 9));
                        }
                        tagDISCOUNT.discountSum = byteArrayToInt(Arrays.copyOfRange(buf, 9, 13));
                        for (int ii = 0; ii < 8; ii++) {
                            int j = ii * 4;
                            tagDISCOUNT.discountTaxSum[ii] = byteArrayToInt(Arrays.copyOfRange(buf, 13 + j, 17 + j));
                        }
                        try {
                            tagDISCOUNT.discTransactID = new String(Arrays.copyOfRange(buf, 45, 61), "Cp1251").replace('\u0000', ' ').trim();
                            tagDISCOUNT.discountName = new String(Arrays.copyOfRange(buf, 61, 93), "Cp1251").replace('\u0000', ' ').trim();
                        } catch (UnsupportedEncodingException uee) {
                            msg.err(uee.toString());
                        }
                        i += 128;
                        if (!xml_tagDISCOUNT(tagDISCOUNT)) {
                            msg.out("tagDISCOUNT failed.");
                            return false;
                        }
                        break;
                    }
                    case (1):
                    case (2): {                     //KSEF_REC_SALE (0x01,0x02)
                        KSEF_REC_SALE tagSALE = new KSEF_REC_SALE();
                        byte[] buf = Arrays.copyOfRange(buffer, i, i + 122);
                        tagSALE.oper = buf[0];
                        tagSALE.tax = buf[1];
                        tagSALE.number = byteArrayToShort(Arrays.copyOfRange(buf, 2, 4));

                        tagSALE.itemCode = Arrays.copyOfRange(buf, 4, 12);
                        try {
                            tagSALE.itemName = new String(Arrays.copyOfRange(buf, 12, 108), "Cp1251").replace('\u0000', ' ').trim();
                        } catch (UnsupportedEncodingException uee) {
                            msg.err(uee.toString());
                        }
                        tagSALE.itemSum = byteArrayToInt(Arrays.copyOfRange(buf, 108, 112));
                        if (unsignedToBytes(buf[120]) > 128) {   // Количество в предельной упаковке и ЕМ не введена
                            tagSALE.itemQty = 1000;
                            tagSALE.itemQtyPcn = 3;
                        } else {
                            tagSALE.itemQty = byteArrayToInt(Arrays.copyOfRange(buf, 112, 116));
                            tagSALE.itemQtyPcn = (byte) (buf[120] & 0x3F);
                            tagSALE.itemUsePcn = buf[121];
                        }
                        tagSALE.itemPrice = byteArrayToInt(Arrays.copyOfRange(buf, 116, 120));
                        i += 128;
                        if (!xml_tagSALE(tagSALE)) {
                            msg.out("tagSALE failed.");
                            return false;
                        }
                        break;
                    }
                    case (0): {                     //KSEF_REC_START (0x00)
                        KSEF_REC_START tagSTART = new KSEF_REC_START();
                        byte[] buf = Arrays.copyOfRange(buffer, i, i + 116);
                        tagSTART.oper = buf[0];
                        tagSTART.sectorsCount = buf[1];
                        tagSTART.sendDateTime = getDate(Arrays.copyOfRange(buf, 2, 6));
                        tagSTART.recvDateTime = getDate(Arrays.copyOfRange(buf, 6, 10));
                        tagSTART.recordsCount = byteArrayToShort(Arrays.copyOfRange(buf, 10, 12));
                        tagSTART.receiptType = buf[12];
                        tagSTART.receiptDateTime = getDate(Arrays.copyOfRange(buf, 13, 17));
                        try {
                            tagSTART.regInfo.serialNumber = new String(Arrays.copyOfRange(buf, 17, 28), "Cp1251").replace('\u0000', ' ').trim();
                            tagSTART.regInfo.fiscalNumber = new String(Arrays.copyOfRange(buf, 28, 39), "Cp1251").replace('\u0000', ' ').trim();
                            tagSTART.regInfo.taxNumber = new String(Arrays.copyOfRange(buf, 39, 55), "Cp1251").replace('\u0000', ' ').trim();
                            tagSTART.cashierName = new String(Arrays.copyOfRange(buf, 55, 71), "Cp1251").replace('\u0000', ' ').trim();
                        } catch (UnsupportedEncodingException uee) {
                            msg.err(uee.toString());
                        }
                        tagSTART.mac.tel_Identifier = byteArrayToShort(Arrays.copyOfRange(buf, 71, 73));
                        tagSTART.mac.tel_Length = byteArrayToInt(Arrays.copyOfRange(buf, 73, 77));
                        tagSTART.mac.flags_TLG = buf[77];
                        tagSTART.mac.vk_ENC = Arrays.copyOfRange(buf, 78, 80);
                        tagSTART.mac.vk_MAC = Arrays.copyOfRange(buf, 80, 82);
                        tagSTART.mac.id_SAM = Arrays.copyOfRange(buf, 82, 86);
                        tagSTART.mac.nt_SAM = Arrays.copyOfRange(buf, 86, 90);
                        tagSTART.mac.nt_SESSION = Arrays.copyOfRange(buf, 90, 92);
                        tagSTART.mac.id_DEV = Arrays.copyOfRange(buf, 92, 96);
                        tagSTART.mac.data_MAC = Arrays.copyOfRange(buf, 96, 100);
                        tagSTART.md5 = Arrays.copyOfRange(buf, 100, 116);
                        i += 128;      //base record size -116, but packet record size multiples 32
                        if (!xml_tagSTART(tagSTART, packetID)) {
                            msg.out("tagSTART failed.");
                            return false;
                        }
                        break;
                    }
                    case (99): {                     //KSEF_REC_PACKET_ID_EXEC (0x63)
                        byte[] buf = Arrays.copyOfRange(buffer, i + 1, i + 1 + 4);
                        packetID = byteArrayToInt(buf);
                        i += 5;

                        break;
                    }
                    default: {
                        // skip unknown byte
                        i++;
                        break;
                    }
                }
            }

            //end read packet
            header.appendChild(doc.createComment("Serial number"));
            Element sn = doc.createElement("SN");
            sn.appendChild(doc.createTextNode(serial));
            header.appendChild(sn);

            header.appendChild(doc.createComment("Date of report creation"));
            Element reportdate = doc.createElement("DATE");
            reportdate.appendChild(doc.createTextNode(dtf.format(new Date(new File(sourceFilePath).lastModified()))));
            header.appendChild(reportdate);

            header.appendChild(doc.createComment("POS id"));
            Element pos_id = doc.createElement("POSID");
            try {
                pos_id.appendChild(doc.createTextNode(new String(LoadConfig.getPOSid().getBytes(), "CP1251")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            header.appendChild(pos_id);

            // write the content into xml file
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult(new File(xmlFilePath));
            transformer.transform(source, result);
            return true;
        } catch (ParserConfigurationException pce) {
            msg.err(pce.toString());
            return false;
        } catch (TransformerException tfe) {
            msg.err(tfe.toString());
            return false;
        } catch (DOMException de) {
            msg.err(de.toString());
            return false;
        }
    }

}
