/*
 * Reads second-generation ID cards. After open, searchIdCard blocks for up to the given
 * milliseconds while looking for a card, and returns its text fields and photo bundled in
 * IdCardInfo. Closing the device while a search is pending ends that search with
 * SocketReadCancelException, so close is also how a search is aborted.
 */
package com.dralero.mid.inf;

import com.dralero.mid.exception.DraleroApiException;

/**
 * 二代证读卡器
 */
public interface IdCardReader {

    void open() throws Exception;

    /**
     * 关闭设备，正在进行的searchIdCard以SocketReadCancelException结束
     */
    void close() throws Exception;

    /**
     * 寻卡、选卡并读取身份证信息
     * @param timeout 寻卡超时（毫秒）
     * @return 读取到的二代证信息
     * @throws DraleroApiException.SocketReadCancelException 寻卡时设备被关闭
     */
    IdCardInfo searchIdCard(int timeout) throws DraleroApiException.SocketReadCancelException, Exception;

    /**
     * 二代证信息：文字信息（性别、民族为代码，日期为yyyyMMdd）和解码后的照片
     */
    class IdCardInfo {
        private final String name;
        private final String sex;
        private final String nation;
        private final String address;
        private final String idNumber;
        private final String department;
        private final String validEnd;
        private final byte[] photo;

        /**
         * Stores each argument as given, with no checks. The photo array is kept by reference and
         * getPhoto hands out that same array, so changing it changes the holder's photo.
         */
        public IdCardInfo(String name, String sex, String nation, String address, String idNumber,
                          String department, String validEnd, byte[] photo) {
            this.name = name;
            this.sex = sex;
            this.nation = nation;
            this.address = address;
            this.idNumber = idNumber;
            this.department = department;
            this.validEnd = validEnd;
            this.photo = photo;
        }

        public String getName() {
            return name;
        }

        public String getSex() {
            return sex;
        }

        public String getNation() {
            return nation;
        }

        public String getAddress() {
            return address;
        }

        public String getIdNumber() {
            return idNumber;
        }

        public String getDepartment() {
            return department;
        }

        public String getValidEnd() {
            return validEnd;
        }

        public byte[] getPhoto() {
            return photo;
        }
    }
}
