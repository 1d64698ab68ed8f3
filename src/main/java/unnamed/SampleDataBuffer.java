/*
 * Keeps sample bytes in a linked chain of BufferNodes, each covering a fixed-size range of
 * absolute positions and backed by a DataBlock from the shared allocator. preAllocate attaches a
 * block to the write node and links an empty successor. The static read helpers walk the chain
 * from a given node to copy a byte range out, and trimTo and recycle hand blocks back to the
 * allocator's pool. Every change to the allocator's counts and pool happens while synchronized on
 * the allocator, with notifyAll after blocks are returned. readEncryptionData strips the
 * per-sample encryption header and size prefix before copying the sample into a
 * DecoderInputBuffer.
 */
package unnamed;

import android.media.MediaCodec;
import androidx.media3.common.util.Util;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

public final class SampleDataBuffer {
   public final AllocatorHandle allocator;
   public final int allocationSize;
   /**
    * trimTo moves this up to readNode whenever it starts earlier than readNode.
    */
   public BufferNode lastReadNode;
   /**
    * Oldest node still holding data, and trimTo frees nodes starting from here.
    */
   public BufferNode readNode;
   public final ByteBuffer2 scratch;
   public BufferNode writeNode;
   /**
    * Absolute position of the next byte to write, from which preAllocate measures the room left in
    * writeNode.
    */
   public long writePosition;

   public SampleDataBuffer(AllocatorHandle allocator) {
      this.allocator = allocator;
      int blockSize = allocator.blockSize;
      this.allocationSize = blockSize;
      this.scratch = new ByteBuffer2(32);
      // The first node covers positions from 0 for one allocation size and has no block yet, and
      // preAllocate attaches one when writing starts.
      BufferNode node = new BufferNode(blockSize, 0L);
      this.readNode = node;
      this.lastReadNode = node;
      this.writeNode = node;
   }

   /**
    * Reads one sample that starts at metadata.offset, beginning the search at node, which must not
    * lie past that offset. It advances metadata.offset and shrinks metadata.size past each header
    * it consumes. It returns the node where reading stopped, ready for a later read.
    */
   public static BufferNode readEncryptionData(BufferNode node, DecoderInputBuffer buffer, SampleMetadata metadata, ByteBuffer2 scratch) {
      // With flag 1073741824 set, the sample begins with a header read below: a signal byte, the
      // IV, then optional subsample sizes.
      if (buffer.getFlag(1073741824)) {
         long offset = metadata.offset;
         scratch.reset(1);
         BufferNode signalNode = readIntoByteArray(node, offset, scratch.data, 1);
         long position = offset + 1L;
         byte[] signalData = scratch.data;
         int index = 0;
         byte signalByte = signalData[0];
         // the top bit of the signal byte marks subsample data, the low bits hold the IV size
         boolean hasSubsamples;
         if ((signalByte & 0x80) != 0) {
            hasSubsamples = true;
         } else {
            hasSubsamples = false;
         }

         int ivSize = signalByte & 0x7f;
         CryptoInfo cryptoInfo = buffer.cryptoInfo;
         byte[] iv = cryptoInfo.iv;
         // The 16-byte IV is zeroed on reuse, so a shorter IV leaves its tail zero. With ivSize 8,
         // bytes 0 to 7 come from the sample and bytes 8 to 15 stay 0.
         if (iv == null) {
            cryptoInfo.iv = new byte[16];
         } else {
            Arrays.fill(iv, (byte) 0);
         }

         node = readIntoByteArray(signalNode, position, cryptoInfo.iv, ivSize);
         position += ivSize;
         int subsampleCount;
         if (hasSubsamples) {
            scratch.reset(2);
            node = readIntoByteArray(node, position, scratch.data, 2);
            position += 2L;
            subsampleCount = scratch.readUnsignedShort();
         } else {
            // Without subsample data, the whole rest of the sample is treated as one subsample
            // with no clear bytes.
            subsampleCount = 1;
         }

         int[] clearDataSizes = cryptoInfo.numBytesOfClearData;
         // Arrays are reused when long enough and may then be longer than subsampleCount, and
         // numSubSamples says how many entries count.
         if (clearDataSizes == null || clearDataSizes.length < subsampleCount) {
            clearDataSizes = new int[subsampleCount];
         }

         int[] encryptedDataSizes = cryptoInfo.numBytesOfEncryptedData;
         if (encryptedDataSizes == null || encryptedDataSizes.length < subsampleCount) {
            encryptedDataSizes = new int[subsampleCount];
         }

         if (hasSubsamples) {
            // Each entry is 6 bytes, a 2-byte clear size followed by a 4-byte encrypted size, so 3
            // subsamples take 18 bytes.
            int subsampleDataLength = subsampleCount * 6;
            scratch.reset(subsampleDataLength);
            node = readIntoByteArray(node, position, scratch.data, subsampleDataLength);
            position += (long) subsampleDataLength;
            scratch.setPosition(0);

            for (; index < subsampleCount; index++) {
               clearDataSizes[index] = scratch.readUnsignedShort();
               encryptedDataSizes[index] = scratch.readUnsignedIntToInt();
            }
         } else {
            clearDataSizes[0] = 0;
            // Example: offset 1000, size 500 and signal byte 8 (no subsamples, 8-byte IV) put
            // position at 1009 and the encrypted size at 500 - 9 = 491.
            encryptedDataSizes[0] = metadata.size - (int) (position - metadata.offset);
         }

         CryptoData2 cryptoData = (CryptoData2) metadata.cryptoInfo;
         byte[] key = cryptoData.key;
         byte[] ivBytes = cryptoInfo.iv;
         // The buffer's CryptoInfo and its framework MediaCodec.CryptoInfo get the same arrays and
         // values, so both describe this sample.
         cryptoInfo.numSubSamples = subsampleCount;
         cryptoInfo.numBytesOfClearData = clearDataSizes;
         cryptoInfo.numBytesOfEncryptedData = encryptedDataSizes;
         cryptoInfo.key = key;
         cryptoInfo.iv = ivBytes;
         int mode = cryptoInfo.mode = cryptoData.mode;
         int encryptBlocks = cryptoInfo.encryptedBlocks = cryptoData.encryptBlocks;
         int skipBlocks = cryptoInfo.clearBlocks = cryptoData.skipBlocks;
         MediaCodec.CryptoInfo frameworkInfo = cryptoInfo.frameworkCryptoInfo;
         frameworkInfo.numSubSamples = subsampleCount;
         frameworkInfo.numBytesOfClearData = clearDataSizes;
         frameworkInfo.numBytesOfEncryptedData = encryptedDataSizes;
         frameworkInfo.key = key;
         frameworkInfo.iv = ivBytes;
         frameworkInfo.mode = mode;
         // The pattern is set only when Util.SDK_INT >= 24.
         if (Util.SDK_INT >= 24) {
            PatternHolderV24 patternHolder = cryptoInfo.patternHolder;
            // getClass() only forces a NullPointerException when patternHolder is null.
            patternHolder.getClass();
            MediaCodec.CryptoInfo.Pattern pattern = (MediaCodec.CryptoInfo.Pattern) patternHolder.pattern;
            pattern.set(encryptBlocks, skipBlocks);
            ((MediaCodec.CryptoInfo) patternHolder.frameworkCryptoInfo).setPattern(pattern);
         }

         long sampleOffset = metadata.offset;
         // Skips the header: in the example above, offset becomes 1009 and size becomes 491.
         int bytesRead = (int) (position - sampleOffset);
         metadata.offset = sampleOffset + bytesRead;
         metadata.size -= bytesRead;
      }

      BufferNode result;
      // samples with supplemental data carry a 4-byte size of the main sample data first
      if (buffer.getFlag(268435456)) {
         scratch.reset(4);
         BufferNode sizeNode = readIntoByteArray(node, metadata.offset, scratch.data, 4);
         // The 4-byte prefix gives the main data length, and whatever follows it up to
         // metadata.size is supplemental data. Example: size 1004 with prefix 900 leaves 900 bytes
         // for buffer.data and 100 for supplementalData.
         int sampleSize = scratch.readUnsignedIntToInt();
         metadata.offset += 4L;
         metadata.size -= 4;
         buffer.ensureSpaceForWrite(sampleSize);
         BufferNode dataNode = readIntoBuffer(sizeNode, metadata.offset, buffer.data, sampleSize);
         metadata.offset += (long) sampleSize;
         int supplementalSize = metadata.size - sampleSize;
         metadata.size = supplementalSize;
         Buffer supplemental = buffer.supplementalData;
         // Reuses buffer.supplementalData when it holds enough. Otherwise it allocates exactly supplementalSize.
         if (supplemental != null && supplemental.capacity() >= supplementalSize) {
            ((Buffer) buffer.supplementalData).clear();
         } else {
            buffer.supplementalData = ByteBuffer.allocate(supplementalSize);
         }

         result = readIntoBuffer(dataNode, metadata.offset, buffer.supplementalData, metadata.size);
      } else {
         // Without supplemental data, all remaining metadata.size bytes go into buffer.data.
         buffer.ensureSpaceForWrite(metadata.size);
         result = readIntoBuffer(node, metadata.offset, buffer.data, metadata.size);
      }

      return result;
   }

   /**
    * Skips nodes that end at or before position, then copies in chunks that stop at each node's
    * end. It adds block.offset because a block's bytes may start inside its array. The chain must
    * cover position plus length. Example: a node covering 0 to 65536, position 65000 and length
    * 1000 copy 536 bytes, move to the next node and copy 464. The returned node holds the next
    * unread byte, or is the following node when the read ends on a boundary.
    */
   public static BufferNode readIntoBuffer(BufferNode node, long position, ByteBuffer target, int length) {
      for (; position >= node.endPosition; node = (BufferNode) node.next) {
      }

      while (length > 0) {
         int toCopy = Math.min(length, (int) (node.endPosition - position));
         DataBlock block = (DataBlock) node.data;
         target.put(block.data, (int) (position - node.startPosition) + block.offset, toCopy);
         length -= toCopy;
         position += (long) toCopy;
         if (position == node.endPosition) {
            node = (BufferNode) node.next;
         }
      }

      return node;
   }

   /**
    * Same walk as readIntoBuffer, filling target from index 0 onward, where length minus remaining
    * is the next free index.
    */
   public static BufferNode readIntoByteArray(BufferNode node, long position, byte[] target, int length) {
      for (; position >= node.endPosition; node = (BufferNode) node.next) {
      }

      int remaining = length;
      while (remaining > 0) {
         int toCopy = Math.min(remaining, (int) (node.endPosition - position));
         DataBlock block = (DataBlock) node.data;
         System.arraycopy(block.data, (int) (position - node.startPosition) + block.offset, target, length - remaining, toCopy);
         remaining -= toCopy;
         position += (long) toCopy;
         if (position == node.endPosition) {
            node = (BufferNode) node.next;
         }
      }

      return node;
   }

   /**
    * Returns the block of node, and of each following node up to the first one without data, all
    * under one lock on the allocator. It then clears node's data and next link, while later nodes
    * keep their own references. A node without data returns at once.
    */
   public final void recycle(BufferNode node) {
      if ((DataBlock) node.data == null) {
         return;
      }

      AllocatorHandle allocator = this.allocator;
      synchronized (allocator) {
         BufferNode current = node;
         while (current != null) {
            // Each block goes to the next free pool slot, relying on the pool array having room,
            // which preAllocate grows as allocatedCount rises.
            DataBlock[] blocks = allocator.availableBlocks;
            int slot = allocator.availableCount++;
            DataBlock block = (DataBlock) current.data;
            block.getClass();
            blocks[slot] = block;
            allocator.allocatedCount--;
            current = (BufferNode) current.next;
            // Stops at the end of the chain or at the first node without a block, such as the
            // empty node preAllocate links after the write node.
            if (current != null && current.data != null) {
               continue;
            }

            current = null;
         }

         allocator.notifyAll();
      }

      node.data = null;
      node.next = null;
   }

   /**
    * Frees every node from readNode whose end is at or before position, taking the allocator lock
    * once per block. A position of -1 means nothing to trim. Example with nodes covering 0 to 100
    * and 100 to 200: trimTo(150) and trimTo(100) both free the first node and leave readNode on
    * the second.
    */
   public final void trimTo(long position) {
      if (position == -1L) {
         return;
      }

      BufferNode node;
      while (true) {
         node = this.readNode;
         if (position < node.endPosition) {
            break;
         }

         AllocatorHandle allocator = this.allocator;
         DataBlock block = (DataBlock) node.data;
         synchronized (allocator) {
            allocator.availableBlocks[allocator.availableCount++] = block;
            allocator.allocatedCount--;
            allocator.notifyAll();
         }

         BufferNode released = this.readNode;
         released.data = null;
         BufferNode next = (BufferNode) released.next;
         released.next = null;
         this.readNode = next;
      }

      // Keeps lastReadNode from staying on a freed node by moving it up to the new readNode.
      if (this.lastReadNode.startPosition < node.startPosition) {
         this.lastReadNode = node;
      }
   }

   /**
    * Makes sure writeNode has a block and returns how many of length bytes fit in it from
    * writePosition, without moving writePosition or writeNode. Example: block size 65536,
    * writeNode covering 0 to 65536, writePosition 65000 and length 1000 return 536.
    */
   public final int preAllocate(int length) {
      BufferNode node = this.writeNode;
      if ((DataBlock) node.data == null) {
         AllocatorHandle allocator = this.allocator;
         DataBlock block;
         synchronized (allocator) {
            // allocatedCount rises whether the block comes from the pool or is new.
            int allocated = ++allocator.allocatedCount;
            int available = allocator.availableCount;
            // Reuses the most recently returned block first, taking pool entries from the end.
            if (available > 0) {
               DataBlock[] blocks = allocator.availableBlocks;
               available--;
               allocator.availableCount = available;
               block = blocks[available];
               block.getClass();
               // Clears the taken slot so the pool array no longer references a block that is now
               // in use.
               allocator.availableBlocks[allocator.availableCount] = null;
            } else {
               byte[] bytes = new byte[allocator.blockSize];
               block = new DataBlock(bytes, 0);
               DataBlock[] blocks = allocator.availableBlocks;
               // Doubles the pool array once allocatedCount exceeds its length, so recycle and
               // trimTo have a slot for every block handed out.
               if (allocated > blocks.length) {
                  allocator.availableBlocks = Arrays.copyOf(blocks, blocks.length * 2);
               }
            }
         }

         long endPosition = this.writeNode.endPosition;
         int size = this.allocationSize;
         // The new empty node starts where writeNode ends, so positions stay contiguous along the
         // chain.
         BufferNode nextNode = new BufferNode(size, endPosition);
         node.data = block;
         node.next = nextNode;
      }

      return Math.min(length, (int) (this.writeNode.endPosition - this.writePosition));
   }
}
