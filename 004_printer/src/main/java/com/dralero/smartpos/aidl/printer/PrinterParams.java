/*
 * Carries one print item (text, a left-and-right text pair, a barcode, a QR code, an image or a
 * line feed) and its style settings through an Android Parcel. The setters fill the fields on the
 * sending side, and writeToParcel sends only the fields that belong to the current dataType. On
 * the receiving side, CREATOR calls the Parcel constructor, which reads dataType first and then
 * reads the same branch in the same order. Fields outside that branch are not sent, so the
 * receiver keeps their field defaults. Any change to the write order must be made in the read
 * order as well.
 */
package com.dralero.smartpos.aidl.printer;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The receiver sees only the values written for the chosen dataType. For example, a BARCODE item
 * arrives with textSize 24 and typeface DEFAULT, whatever the sender set for them.
 */
public class PrinterParams implements Parcelable{
    /**
     * 枚举类型，用户设置文本的对齐方式
     */
    public enum ALIGN {
        LEFT, // 左对齐
        CENTER, // 居中
        RIGHT,// 右对齐
        OTHER
    }

    /**
     * 枚举类型，用于设置需要打印的数据类型
     */
    public enum DATATYPE{
        TEXT,//文字
        FEED_LINE,//空行数
        BARCODE,// 条形码
        QRCODE,// 二维码
        IMAGE,// 图片
        LEFT_AND_RIGHT_TEXT//同一行内显示左右文本
    }

    /**
     * 枚举类型，用户设置字体的字体类型
     */
    public enum  TYPEFACE{
        /** 默认字体**/
        DEFAULT,
        /** 微软雅黑字体**/
        MSYH,
        /** 楷体字体**/
        KAITI,
        /** 宋体字体**/
        SIMSUN,
        /** 仿宋字体**/
        FANGSONG,
        /** Roboto Light 字体**/
        ROBOTOLIGHT
    }

    /**
     * These defaults are what the receiver keeps for every field its branch does not read. The
     * Parcel constructor starts from these values before it reads anything.
     */
    private ALIGN align = ALIGN.LEFT;
    private DATATYPE dataType = DATATYPE.TEXT;
    private TYPEFACE typeface = TYPEFACE.DEFAULT;
    private TYPEFACE typefaceRight = TYPEFACE.DEFAULT;
    private String text = "";
    private String rightText = "";
    private int textSize = 24;
    private int textSizeRight = 24;
    private boolean isItalic = false;
    private boolean isItalicRight = false;
    private boolean isUpsetDown = false;
    private boolean isUpsetDownRight = false;
    private boolean isStrikeThruText = false;
    private boolean isStrikeThruTextRight = false;
    private int lineHeight = 28;
    private int letterSpace = 0;
    private int marginLeft = 0;
    private int lineSpace = 0;
    private int gray = 1;//打印灰度，默认1
    private boolean smallSize = false;
    private boolean bold = false;
    private boolean underLine = false;
    private boolean doubleWidth = false;
    private boolean doubleHeight = false;
    /**
     * These right-hand fields and the earlier ...Right fields travel only in the
     * LEFT_AND_RIGHT_TEXT branch. The plain TEXT branch sends the left-hand set alone.
     */
    private int lineHeightRight = 28;
    private int letterSpaceRight = 0;
    private int marginLeftRight = 0;
    private int lineSpaceRight = 0;
    private int grayRight = 1;
    private boolean smallSizeRight = false;
    private boolean boldRight = false;
    private boolean underLineRight = false;
    private boolean doubleWidthRight = false;
    private boolean doubleHeightRight = false;

    /**
     * Sent only for BARCODE, so a receiver of any other type keeps 200 by 50.
     */
    private int barcodeWidth = 200;
    private int barcodeHeight = 50;

    /**
     * A QR item carries one size value, and only the QRCODE branch sends it.
     */
    private int qrcodeWidth = 250;

    /**
     * The bitmap and its two sizes travel only in the IMAGE branch. The bitmap goes first through
     * the Bitmap's own parcel format.
     */
    private Bitmap bitmap;
    private int imgWidth;
    private int imgHeigth;

    /**
     * Sent only for FEED_LINE. Every other type arrives with 0.
     */
    private int feedlineNum;
    /**
     * Sent last for every dataType. The reader fills this same preset 3-byte array, so the array
     * written must also be 3 bytes long.
     */
    private byte[] appendData = new byte[3];
    /**
     * Every field keeps its default, so a new item is LEFT-aligned TEXT until a setter changes it.
     */
    public PrinterParams() {
        super();
    }

    /**
     * The read order must match writeToParcel step for step, because a Parcel holds positions and
     * no field names.
     */
    public PrinterParams(Parcel source) {
        super();
        // dataType has to be read first, since it picks which branch of fields follows. align and
        // text are read for every type.
        dataType = (DATATYPE) source.readValue(DATATYPE.class.getClassLoader());
        align = (ALIGN) source.readValue(ALIGN.class.getClassLoader());
        text = source.readString();

        if(dataType == DATATYPE.TEXT){
            typeface = (TYPEFACE) source.readValue(TYPEFACE.class.getClassLoader());
            textSize = source.readInt();
            lineHeight = source.readInt();
            letterSpace = source.readInt();
            lineSpace = source.readInt();
            gray = source.readInt();
            // readValue gives back a Boolean object, and the cast unboxes it into the primitive
            // field.
            isItalic = (boolean)source.readValue(Boolean.class.getClassLoader());
            isUpsetDown = (boolean)source.readValue(Boolean.class.getClassLoader());
            isStrikeThruText = (boolean)source.readValue(Boolean.class.getClassLoader());
            smallSize = (boolean)source.readValue(Boolean.class.getClassLoader());
            bold = (boolean)source.readValue(Boolean.class.getClassLoader());
            underLine = (boolean)source.readValue(Boolean.class.getClassLoader());
            doubleWidth = (boolean)source.readValue(Boolean.class.getClassLoader());
            doubleHeight = (boolean)source.readValue(Boolean.class.getClassLoader());
            marginLeft = source.readInt();
        }else if(dataType == DATATYPE.BARCODE){
            barcodeWidth = source.readInt();
            barcodeHeight = source.readInt();
        }else if(dataType == DATATYPE.QRCODE){
            qrcodeWidth = source.readInt();
        }else if(dataType == DATATYPE.IMAGE){
            // Bitmap.CREATOR reads the data that bitmap.writeToParcel wrote. The two image sizes
            // follow it, in the same order as on the write side.
            bitmap = Bitmap.CREATOR.createFromParcel(source);
            imgWidth = source.readInt();
            imgHeigth = source.readInt();
        } else if(dataType == DATATYPE.FEED_LINE) {
            feedlineNum = source.readInt();
        } else if(dataType == DATATYPE.LEFT_AND_RIGHT_TEXT) {
            // The pair branch reads each setting twice, left then right, and ends with rightText.
            // It keeps the exact interleaving used by writeToParcel.
            typeface = (TYPEFACE) source.readValue(TYPEFACE.class.getClassLoader());
            typefaceRight = (TYPEFACE) source.readValue(TYPEFACE.class.getClassLoader());
            textSize = source.readInt();
            textSizeRight = source.readInt();
            lineHeight = source.readInt();
            lineHeightRight = source.readInt();
            letterSpace = source.readInt();
            letterSpaceRight = source.readInt();
            lineSpace = source.readInt();
            lineSpaceRight = source.readInt();
            gray = source.readInt();
            grayRight = source.readInt();
            isItalic = (boolean) source.readValue(Boolean.class.getClassLoader());
            isItalicRight = (boolean) source.readValue(Boolean.class.getClassLoader());
            isUpsetDown = (boolean) source.readValue(Boolean.class.getClassLoader());
            isUpsetDownRight = (boolean) source.readValue(Boolean.class.getClassLoader());
            isStrikeThruText = (boolean) source.readValue(Boolean.class.getClassLoader());
            isStrikeThruTextRight = (boolean) source.readValue(Boolean.class.getClassLoader());
            smallSize = (boolean) source.readValue(Boolean.class.getClassLoader());
            smallSizeRight = (boolean) source.readValue(Boolean.class.getClassLoader());
            bold = (boolean) source.readValue(Boolean.class.getClassLoader());
            boldRight = (boolean) source.readValue(Boolean.class.getClassLoader());
            underLine = (boolean) source.readValue(Boolean.class.getClassLoader());
            underLineRight = (boolean) source.readValue(Boolean.class.getClassLoader());
            doubleWidth = (boolean) source.readValue(Boolean.class.getClassLoader());
            doubleWidthRight = (boolean) source.readValue(Boolean.class.getClassLoader());
            doubleHeight = (boolean) source.readValue(Boolean.class.getClassLoader());
            doubleHeightRight = (boolean) source.readValue(Boolean.class.getClassLoader());
            marginLeft = source.readInt();
            marginLeftRight = source.readInt();
            rightText = source.readString();
        }
        // Read after whichever branch ran, which matches the trailing writeByteArray.
        source.readByteArray(appendData);
    }

    @Override
    public int describeContents() {
        // No flags are set here, so this returns 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // dataType, align and text are written for every type, so a BARCODE or IMAGE item still
        // carries its text string.
        dest.writeValue(dataType);
        dest.writeValue(align);
        dest.writeString(text);
        // Each branch here must list the same fields, in the same order, as the matching branch in
        // the Parcel constructor.
        if(dataType == DATATYPE.TEXT){
            dest.writeValue(typeface);
            dest.writeInt(textSize);
            dest.writeInt(lineHeight);
            dest.writeInt(letterSpace);
            dest.writeInt(lineSpace);
            dest.writeInt(gray);
            dest.writeValue(isItalic);
            dest.writeValue(isUpsetDown);
            dest.writeValue(isStrikeThruText);
            dest.writeValue(smallSize);
            dest.writeValue(bold);
            dest.writeValue(underLine);
            dest.writeValue(doubleWidth);
            dest.writeValue(doubleHeight);
            dest.writeInt(marginLeft);
        }else if(dataType == DATATYPE.BARCODE){
            dest.writeInt(barcodeWidth);
            dest.writeInt(barcodeHeight);
        }else if(dataType == DATATYPE.QRCODE){
            dest.writeInt(qrcodeWidth);
        }else if(dataType == DATATYPE.IMAGE) {
            if (bitmap == null) {
                try {
                    throw new Exception("bitmap不能为空");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The bitmap is written before imgWidth and imgHeigth so the reader can rebuild it
            // first.
            bitmap.writeToParcel(dest, flags);
            dest.writeInt(imgWidth);
            dest.writeInt(imgHeigth);
        }else if(dataType == DATATYPE.FEED_LINE){
            dest.writeInt(feedlineNum);
        }else if(dataType == DATATYPE.LEFT_AND_RIGHT_TEXT){
            // Left and right values alternate (typeface, typefaceRight, textSize, textSizeRight,
            // and so on), and rightText comes last.
            dest.writeValue(typeface);
            dest.writeValue(typefaceRight);
            dest.writeInt(textSize);
            dest.writeInt(textSizeRight);
            dest.writeInt(lineHeight);
            dest.writeInt(lineHeightRight);
            dest.writeInt(letterSpace);
            dest.writeInt(letterSpaceRight);
            dest.writeInt(lineSpace);
            dest.writeInt(lineSpaceRight);
            dest.writeInt(gray);
            dest.writeInt(grayRight);
            dest.writeValue(isItalic);
            dest.writeValue(isItalicRight);
            dest.writeValue(isUpsetDown);
            dest.writeValue(isUpsetDownRight);
            dest.writeValue(isStrikeThruText);
            dest.writeValue(isStrikeThruTextRight);
            dest.writeValue(smallSize);
            dest.writeValue(smallSizeRight);
            dest.writeValue(bold);
            dest.writeValue(boldRight);
            dest.writeValue(underLine);
            dest.writeValue(underLineRight);
            dest.writeValue(doubleWidth);
            dest.writeValue(doubleWidthRight);
            dest.writeValue(doubleHeight);
            dest.writeValue(doubleHeightRight);
            dest.writeInt(marginLeft);
            dest.writeInt(marginLeftRight);
            dest.writeString(rightText);
        }
        // Written after any branch, so it is always the last item in the parcel for this object.
        dest.writeByteArray(appendData);
    }

    /**
     * A Parcel uses this CREATOR to rebuild the object. createFromParcel hands straight to the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<PrinterParams> CREATOR = new Parcelable.Creator<PrinterParams>() {

        public PrinterParams createFromParcel(Parcel source) {
            PrinterParams printObj = new PrinterParams(source);
            return printObj;
        }

        public PrinterParams[] newArray(int size) {
            // A negative size is clamped to zero. For example, newArray(-1) gives an empty array.
            return new PrinterParams[Math.max(size, 0)];
        }
    };

    public int getGray() {
        return gray;
    }

    /**
     * The value is stored without a range check. It is sent for TEXT and LEFT_AND_RIGHT_TEXT only.
     */
    public void setGray(int gray) {
        this.gray = gray;
    }

    public ALIGN getAlign() {
        return align;
    }

    public void setAlign(ALIGN align) {
        this.align = align;
    }

    public String getText() {
        return text;
    }

    /**
     * Sent for every dataType. Parcel writeString and readString also carry null.
     */
    public void setText(String text) {
        this.text = text;
    }

    public int getTextSize() {
        return textSize;
    }

    /**
     * Sent only in the TEXT and LEFT_AND_RIGHT_TEXT branches, and the pair uses it for the left
     * text.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public boolean isItalic() {
        return isItalic;
    }

    /**
     * Reaches the receiver only for TEXT or LEFT_AND_RIGHT_TEXT. The pair type uses setItalicRight
     * for its right side.
     */
    public void setItalic(boolean isItalic) {
        this.isItalic = isItalic;
    }

    public boolean isUpsetDown() {
        return isUpsetDown;
    }

    public void setUpsetDown(boolean isUpsetDown) {
        this.isUpsetDown = isUpsetDown;
    }

    public boolean isStrikeThruText() {
        return isStrikeThruText;
    }

    public void setStrikeThruText(boolean isStrikeThruText) {
        this.isStrikeThruText = isStrikeThruText;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    /**
     * Goes out only with the two text types. The receiver keeps 28 otherwise.
     */
    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
    }

    public int getLetterSpace() {
        return letterSpace;
    }

    //设置字符间距
    public void setLetterSpace(int letterSpace) {
        this.letterSpace = letterSpace;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    //设置左边距
    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public int getLineSpace() {
        return lineSpace;
    }

    /**
     * Sent only for the two text types, in the same way as lineHeight and letterSpace.
     */
    public void setLineSpace(int lineSpace) {
        this.lineSpace = lineSpace;
    }

    public boolean isSmallSize() {
        return smallSize;
    }

    /**
     * Goes out in the text branches only, and the pair type keeps a separate smallSizeRight.
     */
    public void setSmallSize(boolean smallSize) {
        this.smallSize = smallSize;
    }

    public boolean isBold() {
        return bold;
    }

    /**
     * Sent only for TEXT and LEFT_AND_RIGHT_TEXT.
     */
    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isUnderLine() {
        return underLine;
    }

    public void setUnderLine(boolean underLine) {
        this.underLine = underLine;
    }

    public boolean isDoubleWidth() {
        return doubleWidth;
    }

    public void setDoubleWidth(boolean doubleWidth) {
        this.doubleWidth = doubleWidth;
    }

    public boolean isDoubleHeight() {
        return doubleHeight;
    }

    /**
     * Like doubleWidth, this travels only with the two text types.
     */
    public void setDoubleHeight(boolean doubleHeight) {
        this.doubleHeight = doubleHeight;
    }

    public int getBarcodeWidth() {
        return barcodeWidth;
    }

    //设置条码宽度
    public void setBarcodeWidth(int barcodeWidth) {
        // Takes effect on the receiver only when dataType is BARCODE.
        this.barcodeWidth = barcodeWidth;
    }

    public int getBarcodeHeight() {
        return barcodeHeight;
    }

    //设置条码高度
    public void setBarcodeHeight(int barcodeHeight) {
        this.barcodeHeight = barcodeHeight;
    }

    public int getQrcodeWidth() {
        return qrcodeWidth;
    }

    //设置二维码宽度
    public void setQrcodeWidth(int qrcodeWidth) {
        // Sent only when dataType is QRCODE.
        this.qrcodeWidth = qrcodeWidth;
    }

    public Bitmap getBitmap() {
        // Returns the same Bitmap object that is held here.
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        // When dataType is IMAGE, writeToParcel calls bitmap.writeToParcel, so a bitmap must be
        // set before the item is written.
        this.bitmap = bitmap;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public void setImgWidth(int imgWidth) {
        // Sent only with IMAGE, right after the bitmap and before the height.
        this.imgWidth = imgWidth;
    }

    public int getImgHeigth() {
        return imgHeigth;
    }

    public void setImgHeigth(int imgHeigth) {
        this.imgHeigth = imgHeigth;
    }

    public int getFeedlineNum() {
        return feedlineNum;
    }

    public void setFeedlineNum(int feedlineNum) {
        // Used only when dataType is FEED_LINE.
        this.feedlineNum = feedlineNum;
    }

    public DATATYPE getDataType() {
        return dataType;
    }

    public void setDataType(DATATYPE dataType) {
        // Changing the type changes which fields writeToParcel sends. Set the values for the
        // chosen type, since the rest will not reach the receiver.
        this.dataType = dataType;
    }

    public byte[] getAppendData() {
        // Returns the held array itself, so changing its contents changes what this object will
        // write.
        return appendData;
    }

    public void setAppendData(byte[] appendData) {
        // The array is stored as given. The reader fills a fixed 3-byte array, so any other length
        // breaks reading.
        this.appendData = appendData;
    }

    public TYPEFACE getTypeface() {
        return typeface;
    }

    public void setTypeface(TYPEFACE typeface) {
        // Sent for TEXT and LEFT_AND_RIGHT_TEXT. In the pair type it styles the left text.
        this.typeface = typeface;
    }

    /**
     * 获取右侧文本内容
     */
    public String getRightText() {
        return rightText;
    }

    public void setRightText(String rightText) {
        // Sent only when dataType is LEFT_AND_RIGHT_TEXT, and it is the last field of that branch.
        this.rightText = rightText;
    }

    public TYPEFACE getTypefaceRight() {
        return typefaceRight;
    }

    public void setTypefaceRight(TYPEFACE typefaceRight) {
        // The ...Right setters from here to the end matter only for LEFT_AND_RIGHT_TEXT. For other
        // types the receiver keeps the defaults, such as textSizeRight 24 and lineHeightRight 28.
        this.typefaceRight = typefaceRight;
    }

    public int getTextSizeRight() {
        return textSizeRight;
    }

    public void setTextSizeRight(int textSizeRight) {
        this.textSizeRight = textSizeRight;
    }

    public boolean isItalicRight() {
        return isItalicRight;
    }

    public void setItalicRight(boolean isItalicRight) {
        this.isItalicRight = isItalicRight;
    }

    public boolean isUpsetDownRight() {
        return isUpsetDownRight;
    }

    public void setUpsetDownRight(boolean isUpsetDownRight) {
        this.isUpsetDownRight = isUpsetDownRight;
    }

    public boolean isStrikeThruTextRight() {
        return isStrikeThruTextRight;
    }

    public void setStrikeThruTextRight(boolean isStrikeThruTextRight) {
        this.isStrikeThruTextRight = isStrikeThruTextRight;
    }

    public int getLineHeightRight() {
        return lineHeightRight;
    }

    public void setLineHeightRight(int lineHeightRight) {
        this.lineHeightRight = lineHeightRight;
    }

    public int getLetterSpaceRight() {
        return letterSpaceRight;
    }

    public void setLetterSpaceRight(int letterSpaceRight) {
        this.letterSpaceRight = letterSpaceRight;
    }

    public int getMarginLeftRight() {
        return marginLeftRight;
    }

    public void setMarginLeftRight(int marginLeftRight) {
        // Written right after marginLeft, so the pair's two margins stay adjacent on the wire.
        this.marginLeftRight = marginLeftRight;
    }

    public int getLineSpaceRight() {
        return lineSpaceRight;
    }

    public void setLineSpaceRight(int lineSpaceRight) {
        this.lineSpaceRight = lineSpaceRight;
    }

    public int getGrayRight() {
        return grayRight;
    }

    public void setGrayRight(int grayRight) {
        // Defaults to 1, like gray, and goes out only in the pair branch.
        this.grayRight = grayRight;
    }

    public boolean isSmallSizeRight() {
        return smallSizeRight;
    }

    public void setSmallSizeRight(boolean smallSizeRight) {
        this.smallSizeRight = smallSizeRight;
    }

    public boolean isBoldRight() {
        return boldRight;
    }

    public void setBoldRight(boolean boldRight) {
        this.boldRight = boldRight;
    }

    public boolean isUnderLineRight() {
        return underLineRight;
    }

    public void setUnderLineRight(boolean underLineRight) {
        this.underLineRight = underLineRight;
    }

    public boolean isDoubleWidthRight() {
        return doubleWidthRight;
    }

    public void setDoubleWidthRight(boolean doubleWidthRight) {
        this.doubleWidthRight = doubleWidthRight;
    }

    public boolean isDoubleHeightRight() {
        return doubleHeightRight;
    }

    public void setDoubleHeightRight(boolean doubleHeightRight) {
        // The last value of the pair branch before rightText. The right-hand setters here feed the
        // interleaved writes and reads above.
        this.doubleHeightRight = doubleHeightRight;
    }
}
