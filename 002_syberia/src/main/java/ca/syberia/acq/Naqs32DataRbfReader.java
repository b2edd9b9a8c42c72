/*
 * Reads a ring buffer of XBlocks through a native library loaded when the class initializes, and
 * returns their samples as DecompDataPackets. The head, tail and max indices are read on every
 * call. They decide whether the buffer is empty, partly filled or full, and so where the oldest
 * and newest blocks sit. Each block is reached through an int handle: newXBlock allocates one,
 * extractXBlock fills it for an index, and freeXBlock releases it. The first, next and previous
 * block methods share a cursor of index, handle and read count, which the packet methods also use.
 * So openRingBuffer must come first, and extractFirstDataPacket before extractNextDataPacket.
 */
package ca.syberia.acq;

import ca.syberia.packet.DecompDataPacket;

import java.io.IOException;

public class Naqs32DataRbfReader implements DataRbfReader {

    /**
     * isOpen reports open when this is non-zero; nothing in this class assigns it.
     */
    public  int handle = 0;
    /**
     * Index of the block the next getNextXBlock will read; it stays -1 until getFirstXBlock sets
     * it.
     */
    public int currentXBlockIndex = -1;
    /**
     * Handle of the block last returned by a get*XBlock call; the reader frees it on the following
     * call, so a returned handle stays valid only until then.
     */
    public int currentXBlockHandle = 0;


    /** returns integer time, Julian Second  
     *         0 for error
     */ 
    public long getStartTime () {
      long startTime,startXBlockTime  ;
      long headIndex,tailIndex;
      int firstXBlockHandle ; 
      int firstXBlockIndex ;
      headIndex = getHeadIndex();
      tailIndex = getTailIndex();
        
      // Head and tail both 0 is the empty buffer, reported as time 0.
      if (headIndex == tailIndex  && tailIndex == 0) { 
         startTime = 0; 
         return  startTime;
      }
      // When the buffer is full the oldest block sits at the tail, otherwise at the head.
      if (isFull()) {
          firstXBlockIndex = (int)getTailIndex();
      } else {
          firstXBlockIndex = (int) getHeadIndex();
      }
      // A temporary handle, freed right after its start time is read, so the shared cursor is left
      // untouched.
      firstXBlockHandle = newXBlock();
      extractXBlock(firstXBlockHandle,firstXBlockIndex);
      startXBlockTime = (long) getStartTimeOfThisXBlock(firstXBlockHandle);
      freeXBlock(firstXBlockHandle);
      startTime = startXBlockTime;
      return  startTime;
    }
     

    /** returns integer time, Julian Second  
     *         0 for error
     */ 
    public long getEndTime () {
      long endTime ;
      long headIndex,tailIndex,maxIndex,lastXBlockIndex ;
      int  lastXBlockHandle ; 
      headIndex = getHeadIndex();
      tailIndex = getTailIndex();
      maxIndex = getMaxIndex();
        
      if (headIndex == tailIndex  && tailIndex == 0) { 
         endTime = 0; 
         return  endTime;
      } 
      lastXBlockHandle = newXBlock();
      // The newest block is just before the tail; a tail of 0 wraps to the last slot, e.g.
      // maxIndex 99 gives index 99.
      lastXBlockIndex = tailIndex - 1 ;
      if (lastXBlockIndex < 0) 
         lastXBlockIndex = maxIndex;
      extractXBlock(lastXBlockHandle,lastXBlockIndex);
      endTime = (long) getEndTimeOfThisXBlock(lastXBlockHandle);
      freeXBlock(lastXBlockHandle);
      return  endTime;
    }
    /** returns integer number of xblocks inthe file
     */
    public int getNumberOfXBlocks(){
      int numberOfXBlocks;
      long headIndex,tailIndex,maxIndex;
      headIndex = getHeadIndex();
      tailIndex = getTailIndex();
      maxIndex = getMaxIndex();

      if (headIndex == tailIndex  && tailIndex == 0) { 
         numberOfXBlocks = 0; 
         return  numberOfXBlocks;
      }
      // A partly filled buffer starts at 0 and holds tail blocks, e.g. head 0, tail 5, max 99
      // gives 5; any other layout counts as full and gives max + 1 = 100.
      if( headIndex == 0 && headIndex < tailIndex && tailIndex <= maxIndex) {
           numberOfXBlocks = (int) tailIndex;
      } else { numberOfXBlocks = (int) maxIndex+1; }
      return numberOfXBlocks;
    }
    /** Reads the oldest XBlock and returns its handle, or 0 if there is none.
    */
    public int numberOfXBlocksRead = 0;
    public int getFirstXBlock() {
         if (getNumberOfXBlocks() == 0 ) {
            return 0;	
         }
         // Once the read count equals the block count, every block has been returned and 0 is
         // given instead.
         if (numberOfXBlocksRead == getNumberOfXBlocks()) {
            return 0;
         }
         int xBlockHandle;
         // Same full-versus-partial choice as getStartTime: start at the tail when full, at the
         // head otherwise.
         if (getNumberOfXBlocks() == getMaxIndex() + 1) 
	  currentXBlockIndex = (int) getTailIndex();
        
         else
          currentXBlockIndex = (int) getHeadIndex();
	 numberOfXBlocksRead = 1;  
         xBlockHandle = newXBlock();
         extractXBlock(xBlockHandle,currentXBlockIndex);
         // The previous current block is freed before the new one takes its place, so the reader
         // owns at most one cursor handle.
         if (currentXBlockHandle != 0 ){ 
           freeXBlock(currentXBlockHandle);
         } 
         // The cursor moves one past the block just read, wrapping from maxIndex back to 0.
         currentXBlockIndex++; // next time  
         if (currentXBlockIndex > getMaxIndex()) {currentXBlockIndex = 0;}
         currentXBlockHandle = xBlockHandle;  
	 return xBlockHandle;
    }
    /** Reads the next XBlock and returns its handle, or 0 if there is none.
    */
    public int getNextXBlock() {
         if (getNumberOfXBlocks() == 0 ) {
            return 0;	
         }  
         if (numberOfXBlocksRead == getNumberOfXBlocks()) {
            return 0;
         }
         int xBlockHandle;
         numberOfXBlocksRead = numberOfXBlocksRead + 1; 
         xBlockHandle = newXBlock();
         if (currentXBlockHandle != 0 ){ 
           freeXBlock(currentXBlockHandle);
         }
         currentXBlockHandle = xBlockHandle;  
         // Reads at the cursor, which already points just past the previous block.
         extractXBlock(xBlockHandle,currentXBlockIndex);
         currentXBlockIndex++ ; // prepare for next time 
	 if (currentXBlockIndex > getMaxIndex()) {currentXBlockIndex = 0;}
         return xBlockHandle;
    }

    /** Reads the previous XBlock and returns its handle, or 0 if there is none.
    */
    public int getPreviousXBlock() {
         if (getNumberOfXBlocks() == 0 ) {
            return 0;	
         } 
         int xBlockHandle;
         numberOfXBlocksRead = numberOfXBlocksRead - 1; 
         xBlockHandle = newXBlock();
         if (currentXBlockHandle != 0 ){ 
           freeXBlock(currentXBlockHandle);
         }
         currentXBlockHandle = xBlockHandle;  
         // The cursor sits one past the block last read, so two wrapped steps back are taken: with
         // the last block at 5 the cursor is 6, steps to 5 and then to 4, and block 4 is read.
         currentXBlockIndex--; // prepar for previous
         if (currentXBlockIndex < 0) {currentXBlockIndex = (int)getMaxIndex();}
         currentXBlockIndex--; // real operation
         if (currentXBlockIndex < 0) {currentXBlockIndex = (int)getMaxIndex();}
         extractXBlock(xBlockHandle,currentXBlockIndex);
         return xBlockHandle;
    }
  
   /**
    * Manual run against a ring buffer file in the working directory. It reads the layout values
    * into ret only, then walks every packet between the buffer's own start and end times. For each
    * packet it prints the sample count, packet number and start, plus an end computed as start +
    * samples / rate.
    */
   public static void main (String argus[]) throws IOException {

      Naqs32DataRbfReader dcf = new Naqs32DataRbfReader();
      int ret;
      ret = dcf.openRingBuffer("s01bbe.rbf");
      ret = dcf.getNumberOfXBlocks();
      ret = ((dcf.isFull())? 1: 0);
      ret = (int) dcf.getHeadIndex();
      ret = (int) dcf.getTailIndex();
      ret = (int) dcf.getMaxIndex();
      YFile yFile = dcf.getYFileHeader();
      String netWorkID = yFile.getNetworkID();
      long startTime = dcf.getStartTime();
      long endTime = dcf.getEndTime();
     int packetNumber = 0;
     DecompDataPacket dcp = dcf.extractFirstDataPacket(startTime,endTime);
     while (dcp != null) 
	   {   
            try { 
		 System.out.print(" Sample Number in Packet " + dcp.getNumSamples());
                 System.out.print("Packet Number " + ++packetNumber);
            	 System.out.print("StartTime: " + dcp.getStartTime());
                 // E.g. 100 samples at 20 per second starting at 1000.0 print an end of 1005.0 and
                 // a duration of 5.0.
                 System.out.println("EndTime: " + ((double)dcp.getNumSamples()/dcp.getSampleRate() +dcp.getStartTime()));
                 System.out.println("duration of P: " + ((double)dcp.getNumSamples()/dcp.getSampleRate() +dcp.getStartTime() - dcp.getStartTime()));
                 dcp = dcf.extractNextDataPacket(startTime,endTime);
            } catch (Exception e) { System.out.println("Exception occured!!!");}
           }
      
      ret = dcf.closeRingBuffer();     
    }

    public native long getHeadIndex();
    public native long getTailIndex();
    public native long getMaxIndex();

    private native int readYFileHeader();

    /**
     *
     * @return the YFile header
     */
    public YFile getYFileHeader() throws IOException {
        int yfl;
        // A zero return from the native call means the header could not be read.
        yfl = readYFileHeader();
        if (yfl != 0) {
            return new YFile(yfl);
        }
        throw new IOException("error reading YFile header");
    }


    /**
     * Releases the native buffer and the cursor handle when the object is collected.
     */
    public void finalize() {
        closeRingBuffer();
        if (currentXBlockHandle != 0) {
          freeXBlock(currentXBlockHandle);
        }
    }

    public boolean isOpen() {
        if (handle != 0) return true;
        return false;
    }

    static {
        // Must load before any native method runs; if the library cannot be found, class
        // initialization fails.
        System.loadLibrary("nmxlvjni");
    }

    public native int openRingBuffer(String fileName);
    public native int closeRingBuffer();

    public native int newXBlock();
    public native void freeXBlock(int xBlockHandle);
    public native boolean extractXBlock(int xBlockHandle,long index);
    public native double getStartTimeOfThisXBlock(int xBlockHandle);
    public native double getEndTimeOfThisXBlock(int xBlockHandle);
    public native double getNumberOfSamplesOfThisXBlock(int xBlockHandle);
    public native double getSampleRateOfThisXBlock(int xBlockHandle);

    public native int[] getSamplesOfThisXBlock(int xBlockHandle);
    /**
     * Cleared on the first extractFirstDataPacket and never set again, so later calls continue
     * from the current block instead of rewinding.
     */
    boolean firstCall = true;
    DecompDataPacket currentPacket;
    public DecompDataPacket extractFirstDataPacket(long startTime, long endTime) {
      int currentXBlockHandle;
      if (firstCall) { 
         firstCall = false;
         currentXBlockHandle = getFirstXBlock();
      } else {
         // This handle is local; only getFirstXBlock and getNextXBlock update the shared cursor
         // field.
         currentXBlockHandle = this.currentXBlockHandle;
      }; 
      if (currentXBlockHandle == 0) 
         return null;
      double startTimeOfThisXBlock = getStartTimeOfThisXBlock(currentXBlockHandle);
      double endTimeOfThisXBlock = getEndTimeOfThisXBlock(currentXBlockHandle);
      // Skips blocks that end at or before the requested start, e.g. startTime 1000 skips a block
      // ending at 990 and stops at one ending at 1010.
      while (endTimeOfThisXBlock <= startTime) 
        { currentXBlockHandle = getNextXBlock();
          if (currentXBlockHandle == 0) 
             return null;
          endTimeOfThisXBlock = getEndTimeOfThisXBlock(currentXBlockHandle);
          startTimeOfThisXBlock = getStartTimeOfThisXBlock(currentXBlockHandle);
        }
      // A block starting at or after the requested end means nothing falls in the range.
      if (startTimeOfThisXBlock >= endTime) {
          return null;
      }
      int numberOfSamples = (int) getNumberOfSamplesOfThisXBlock(currentXBlockHandle);
      int sampleRate = (int) getSampleRateOfThisXBlock(currentXBlockHandle);
      int[] samples = getSamplesOfThisXBlock(currentXBlockHandle);
      // The packet carries the block start time, all its samples and the rate truncated to int.
      DecompDataPacket ret =  new DecompDataPacket(0, startTimeOfThisXBlock, samples, samples.length,sampleRate);
      return ret;  
    } 
    boolean leftOver = false;
    int calling = 0;
    public int packetNumberInThisXBlock;
    public DecompDataPacket extractNextDataPacket(long startTime, long endTime) {
      double endTimeOfCurrentXBlock = getEndTimeOfThisXBlock(currentXBlockHandle);
      // If the current block already reaches the requested end, the range is covered and no
      // further block is read.
      if (endTime <= endTimeOfCurrentXBlock)  {
         return null;
      }
      // Advancing moves the shared cursor, so the block returned here becomes the current one for
      // the next call.
      currentXBlockHandle = getNextXBlock();
      int xblockHandle = currentXBlockHandle;
        if (xblockHandle == 0 ) return null;
      double startTimeOfThisXBlock = getStartTimeOfThisXBlock(xblockHandle);
      double endTimeOfThisXBlock = getEndTimeOfThisXBlock(xblockHandle);
      if (startTimeOfThisXBlock >= endTime) {
          return null;
      } 
      int numberOfSamples = (int) getNumberOfSamplesOfThisXBlock(xblockHandle);
      int sampleRate = (int) getSampleRateOfThisXBlock(xblockHandle);
      int[] samples = getSamplesOfThisXBlock(xblockHandle);
      DecompDataPacket ret =  new DecompDataPacket(0, startTimeOfThisXBlock, samples, samples.length,sampleRate);
      return ret;
    }
     /** returns boolean if the file is  full  
     */
    public boolean isFull() {
      boolean full;
      long headIndex,tailIndex,maxIndex;
      headIndex = getHeadIndex();
      tailIndex = getTailIndex();
      maxIndex = getMaxIndex();
       
      // Empty buffers are reported as not full.
      if (headIndex == tailIndex  && tailIndex == 0) { 
         full = false; 
         return  full;
      }
      // Head 0 with tail between 1 and maxIndex is the partly filled layout; anything else counts
      // as full, matching getNumberOfXBlocks.
      if( headIndex == 0 && headIndex < tailIndex && tailIndex <= maxIndex) {
           full = false;
      } else { full = true; }
      return full;
    }
}
