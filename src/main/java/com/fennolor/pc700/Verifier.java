/*
 * Counts complete, CRC-valid frames at the front of a receive buffer and deletes stray bytes in
 * place, so the counted frames sit back to back from index 0.
 */
package com.fennolor.pc700;

import com.fennolor.base.BaseProtocol;

import java.util.Vector;

public class Verifier extends BaseProtocol {
  private static byte HEAD1 = (byte) 0xaa;
  private static byte HEAD2 = 0x55;
  
  @Override
  public int checkIntactCnt(Vector<Byte> buffer) {
    int cnt = 0;
    
    try {
      int begin = 0;
      while (begin < buffer.size() - 5) {
    	if(buffer.get(begin) != HEAD1 || buffer.get(begin+1) != HEAD2){
    		buffer.remove(begin);
    		continue;
    	}
        int len = buffer.get(begin + 3) & 0xff;
        // For example, length 2 at begin 0 puts the checked byte at index 5.
        int CRCposi = begin + 3 + len;
        
        // An incomplete frame stops the scan and is left for a later call.
        if(buffer.size() > CRCposi ){
            try {
            	if(checkCRC(buffer, begin, CRCposi)){
            		begin = CRCposi + 1;
            		cnt++;
                }else{
                	buffer.remove(begin);
                }
    		} catch (Exception e) {
    			e.printStackTrace();
    			buffer.remove(begin);
    		}
        }else
        	break;
      }//while
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    return cnt;
  }

  
}
