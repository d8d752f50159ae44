package com.dralero.dev_manager;

/**
 * The static block loads the device manager library from a fixed absolute path, as System.load
 * requires.
 */
public class Utils {

	// 动态库所在文件夹
	private static final String LIB_PATH_PREFIX = "/data/ct/lib/";

	static {
		// 加载设备管理库
		System.load(LIB_PATH_PREFIX + "libdm_dev_manager.so");
	}
		
	/**
	 * 将二进制数据转化为字符串
	 * 
	 * @param data 二进制数据
	 * @param data_len 二进制数据长度
	 * 
	 * @return 十六进制字符串，每8字节换行
	 */
	static String formatHex(byte[] data, int data_len) {
		// Ten bytes give eight "XX " groups, a newline, then two more groups. data_len must not
		// exceed data.length.
		String s = new String();
		int i;
		for (i = 0; i < data_len; i ++) {
			s = s + String.format("%02X ", data[i]);
			if ((i + 1) % 8 == 0) {
				s = s + '\n';
			}
		}
		return s;
	}
	
	/**
	 * 加载动态库
	 * 
	 * @param lib_name 动态库名称（不包含路径）
	 */
	static void loadJniLib(String lib_name) {
		System.load(LIB_PATH_PREFIX + lib_name);
	}
	
	/**
	 * RingBuffer类，用于数据缓存
	 */
	public class RingBuffer {
		/**
		 * head is the next read index and tail the next write index. head equal to tail means
		 * empty.
		 */
		private byte buffer[];
		private int head;
		private int tail;
		
		/**
		 * 构造函数
		 * 
		 * @param buffer_len 缓冲长度
		 */
		public RingBuffer(int buffer_len) {
			buffer = new byte[buffer_len];
			head = 0;
			tail = 0;
		}
		
		/**
		 * 判断缓冲区是否已满
		 * 
		 * @return 结果
		 */
		private boolean bufferFull() {
			// Full when tail sits one slot behind head, including the wrap from the last index to
			// 0.
			if (tail + 1 == head) {
				return true;
			}
			else if (tail == buffer.length - 1 && head == 0) {
				return true;
			}
			else {
				return false;
			}
		}
		
		/**
		 * 获取缓冲区未读取长度
		 * 
		 * @return 长度
		 */
		private int getRestLen() {
			if (tail >= head) {
				return tail - head;
			}
			else {
				// With length 8, head 6 and tail 2, the unread count is 8 - (6 - 2) = 4.
				return buffer.length - (head - tail);
			}
		}
		
		/**
		 * 判断缓冲区是否已空
		 * 
		 * @return 结果
		 */
		public boolean bufferEmpty() {
			if (buffer == null) {
				return true;
			}
			if (getRestLen() > 0) {
				return false;
			}
			else {
				return true;
			}
		}
		
		/**
		 * 向缓存区添加数据，超过缓冲区长度时只保存末尾部分
		 * 
		 * @param src_data 添加的数据
		 * 
		 * @return 结果
		 */
		public boolean store(byte src_data[]) {
			int data_position = 0;
			int data_left_len = src_data.length;
			if (buffer == null) {
				return false;
			}
			// Input longer than the buffer keeps only its last buffer.length bytes.
			if (src_data.length > buffer.length) {
				data_position = 0;
				data_left_len = buffer.length;
			}
			int rest_len = getRestLen();
			int tail_pos = (tail + data_left_len) % buffer.length;
			// With length 8, tail 6 and 4 new bytes, 2 go to the end, 2 to the start, and tail
			// becomes 2.
			if (tail + data_left_len <= buffer.length) {
				System.arraycopy(src_data, src_data.length - data_left_len + data_position, buffer,
						tail, data_left_len);
				tail += data_left_len;
			}
			else {
				int rest_in_buffer = buffer.length - tail;
				data_left_len -= rest_in_buffer;
				System.arraycopy(src_data, src_data.length - data_left_len - rest_in_buffer + data_position,
						buffer, tail, rest_in_buffer);
				System.arraycopy(src_data, src_data.length - data_left_len + data_position, buffer,
						0, data_left_len);
				tail = data_left_len;
			}
			// 覆盖了未读数据时，丢弃旧数据
			// head goes one past tail, as head equal to tail means empty; with tail at the end of
			// the array the whole buffer is unread and head goes to 0.
			if (Math.min(src_data.length, buffer.length) > buffer.length - 1 - rest_len) {
				head = tail == buffer.length ? 0 : tail + 1;
			}
			return true;
		}
		
		/**
		 * 读缓冲区数据
		 * 
		 * @param data_len 所读长度，大于未读数据长度时自动截断
		 * 
		 * @return 读取的内容，字节数组
		 */
		public byte[] read(int data_len) {
			int data_len_left = data_len;		// 未读取数据长度
			int data_position = 0;
			byte data_buffer[] = null;
			
			if (buffer == null) {
				return null;
			}
			int rest_len = getRestLen();
			// An empty buffer gives null, not an empty array.
			if (rest_len == 0) {
				return null;
			}
			if (data_len > rest_len) {
				data_len_left = rest_len;
			}
			data_buffer = new byte[data_len_left];
			// With length 8, head 6 and 4 unread bytes, 2 are read from the end, 2 from the start,
			// and head becomes 2.
			if (head + data_len_left <= buffer.length) {
				System.arraycopy(buffer, head, data_buffer, data_position, data_len_left);
				head += data_len_left;
			}
			else {
				int rest_in_buffer = buffer.length - head;
				data_len_left -= rest_in_buffer;
				System.arraycopy(buffer, head, data_buffer, data_position, rest_in_buffer);
				System.arraycopy(buffer, 0, data_buffer, data_position + rest_in_buffer,
						data_len_left);
				head = data_len_left;
			}
			return data_buffer;
		}
		
		/**
		 * 读缓冲区数据
		 * 
		 * @return 字节数组
		 */
		public byte[] read() {
			if (buffer == null) {
				return null;
			}
			// Asks for a full buffer length, so it returns every unread byte.
			return read(buffer.length);
		}
	}

}
