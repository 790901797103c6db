/*
 * Sends each line of the file named by the index.list property, taken as a URL, to the indexURI
 * operation of DoseAgencyWS through one reused Axis Call, printing the Boolean reply.
 */
package it.melrotra.elite.doseWS.test;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.URL;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;

// HDose Indexer
public class IndexClient {
	public static void main(String[] args) throws Exception {

		String endpoint = "http://localhost:8080/axis/DoseAgencyWS.jws";

		String fileName=System.getProperty("index.list", "E:/HDOSE/hdose_tests/altralista.txt");
				
		Service service = new Service();
		Call call = (Call) service.createCall();

		BufferedReader br=new BufferedReader(new FileReader(fileName));
		
		int i=0;
		while(br.ready()){
			String url=br.readLine();
			try {
				System.out.println("Sent ("+(i+1)+"): "+url);
				call.setTargetEndpointAddress(new URL(endpoint));
			
				Boolean ret = (Boolean) call.invoke("indexURI", new Object[] { url });
		
				System.out.println("Got result : " + ret);

			} catch (Exception ex) {
				// A failed URL is only reported, so the remaining lines are still sent.
				System.err.println("=>" + ex.toString());
			}
			finally{
				// Numbering counts failed lines too.
				i++;
			}
		}
		br.close();
	}
}
