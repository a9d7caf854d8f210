package jalnobex.graphics;

import android.content.DialogInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a stream fully and XORs it against a repeating key to recover the original bytes.
 */
public class XorStreamReader {

	// Key for the XOR-obfuscated assets (placeholder value)
	public static final byte[] XOR_KEY = new byte[] {
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 
		0x00, 0x00, 0x00
		};
	
	private static final DialogInterface.OnClickListener 
	DISMISS_LISTENER = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};
	
	
    /**
     * The key position carries across buffer refills, so byte n of the stream always uses
     * XOR_KEY[n % length]. Returns null on an IOException. The stream is closed after a
     * successful read and on that error path.
     */
    public static byte[] readDecoded(InputStream is)
    {
        byte ret[] = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        int bytesRead = 0;
        
        try{ 
	        byte buf[] = new byte[1024];
	        int key_index = 0;
	        
	        while((bytesRead = is.read(buf)) != -1){
	        	for (int i = 0; i < bytesRead; ++i)
	        	{
	        		// Wraps before indexing. This keeps the index within range even when a read
	        		// ends partway through the key.
	        		if (key_index == XOR_KEY.length)
	    			{
	        			key_index = 0;
	    			}
	        		
	        		buf[i] ^= XOR_KEY[key_index++];
	        	}
	        	baos.write(buf, 0, bytesRead);
	        }
	        
	        baos.flush();
	        baos.close();
	        ret = baos.toByteArray();
	        is.close();
        } catch(IOException e) {
        	if (is != null)
        	{
        		try {
					is.close();
				} catch (Exception e2) {
				}
        	}
        	if (baos != null)
        	{
        		try {
        			baos.close();				
				} catch (Exception e2) {
				}
        	}
        	e.printStackTrace();
        	ret = null;
        }
        
        return ret;
    }

}
