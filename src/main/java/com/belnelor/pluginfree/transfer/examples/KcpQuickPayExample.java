/*
 * Checks that values put through a sender Transfer come back unchanged from a receiver Transfer,
 * using a key pair made on the spot. PKIUtil supplies the pair, and both keys are printed as hex
 * of their encoded form. Six sample card fields go through a sender from
 * PluginFreeTransfer.getInstance(1, publicKey), and their outputs go through a receiver from
 * getInstance(1, privateKey). The receiver first takes the sender's getKey() string through
 * setKey. Each original is then compared with its receiver output and a match or mismatch word is
 * printed.
 */
package com.belnelor.pluginfree.transfer.examples;

import com.belnelor.pluginfree.PluginFreeTransfer;
import com.belnelor.pluginfree.transfer.Transfer;
import com.belnelor.pluginfree.util.PKIUtil;
import com.belnelor.pluginfree.util.StringUtil;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

public class KcpQuickPayExample {

	public static void main(String[] args) {
		// Null starting values let the guard below detect a setup that threw partway, for example
		// after the public key was taken but before the private key was.
		PublicKey publicKey 	= null;
		PrivateKey privateKey 	= null;

		try {
			KeyPair keyPair 		= PKIUtil.generateKeyPair();
			publicKey 			= keyPair.getPublic();
			// getEncoded gives the standard encoded form of the key, and hexEncode turns it into
			// text used only for printing.
			byte[] pubkbytes  	= publicKey.getEncoded();
			String pubstr 		= StringUtil.hexEncode(pubkbytes);
			privateKey 			= keyPair.getPrivate();
			byte[] prikbytes  	= privateKey.getEncoded();
			String pristr 		= StringUtil.hexEncode(prikbytes);
			
			System.out.println("belneLor Plugin Free Service, RSA-2048(Public Key) : [" + pubstr + "]");
			System.out.println("belneLor Plugin Free Service, RSA-2048(Private Key): [" + pristr + "]");

			System.out.println();
			System.out.println();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The first catch just prints the stack trace, so this return is what keeps the Transfer
		// steps from running without both keys.
		if(publicKey == null || privateKey == null) {
			return;
		}
		
		try {
			// The fixed inputs are four 4-digit card groups, a 3-digit CVC and two password
			// digits, each handled separately.
			String card1	= "1234";
			String card2 	= "5678";
			String card3	= "9012";
			String card4 	= "3456";
			String cvc		= "098";
			String password = "76";
			
			// 1. 전송할 데이터를 암호화한다. (송신 데이터 처리)
			Transfer sendTransferer = PluginFreeTransfer.getInstance(1, publicKey);
			
			// The sender's key string is printed here and later handed to the receiver, which is
			// how the receiving instance is tied to this sender.
			String sendKey 	 = sendTransferer.getKey();
			// One sender instance handles all six fields, one get call each, and each output
			// becomes the receiver input for the same field.
			String sendCard1 = sendTransferer.get(card1);
			String sendCard2 = sendTransferer.get(card2);
			String sendCard3 = sendTransferer.get(card3);
			String sendCard4 = sendTransferer.get(card4);
			String sendCvc	 = sendTransferer.get(cvc);
			String sendPassword = sendTransferer.get(password);
			
			System.out.println("전송할 데이터, 카드 번호 1 : [  " + sendCard1.length() + "] bytes, [" + sendCard1 + "]");
			System.out.println("전송할 데이터, 카드 번호 2 : [  " + sendCard2.length() + "] bytes, [" + sendCard2 + "]");
			System.out.println("전송할 데이터, 카드 번호 3 : [  " + sendCard3.length() + "] bytes, [" + sendCard3 + "]");
			System.out.println("전송할 데이터, 카드 번호 4 : [  " + sendCard4.length() + "] bytes, [" + sendCard4 + "]");
			System.out.println("전송할 데이터, CVC       : [  " + sendCvc.length() + "] bytes, [" + sendCvc + "]");
			System.out.println("전송할 데이터, 비번앞2자리 : [  " + sendPassword.length() + "] bytes, [" + sendPassword + "]");
			System.out.println("전송할 데이터, 암호화 키   : [" + sendKey.length() + "] bytes, [" + sendKey + "]");
			
			System.out.println();
			System.out.println();
			System.out.println("=============== 데이터 송신 데이터 처리(KCP Quick Pay) ================");
			System.out.println(sendTransferer.toString());
			
			// 2. 전송된 데이터를 복호화한다. (수신 데이터 처리)
			Transfer receiveTransferer = PluginFreeTransfer.getInstance(1, privateKey);
			
			// This runs before the receiver's get calls, so every call below happens with the
			// sender's key string already set.
			receiveTransferer.setKey(sendKey);
			
			// Outputs are fed back field by field in the order they were produced, so receiveCardN
			// pairs with cardN in the check below.
			String receiveCard1 = receiveTransferer.get(sendCard1);
			String receiveCard2 = receiveTransferer.get(sendCard2);
			String receiveCard3 = receiveTransferer.get(sendCard3);
			String receiveCard4 = receiveTransferer.get(sendCard4);
			String receiverCvc  = receiveTransferer.get(sendCvc);
			String receivePassword = receiveTransferer.get(sendPassword);
			
			System.out.println("=============== 데이터 수신 데이터 처리(KCP Quick Pay) ================");
			System.out.println(receiveTransferer.toString());
			
			// 3. Test
			System.out.println();
			System.out.println("============== 데이터 송/수신 데이터 검증 ==============");
			System.out.println("     Key : ["+ sendKey.length() 		+ "] bytes, [" + sendKey + "]");
			// The count printed is the sender output's length, not the original's. The result is
			// 일치 only when the receiver output equals the original by characters, so "1234"
			// against "1234" prints 일치.
			System.out.println("   Card1 : [  "+ sendCard1.length() 	+ "] bytes, [" + card1 	+ "]"+ "["+ sendCard1 		+ "]["+ receiveCard1 	+ "] - " + ((card1.equals(new String(receiveCard1)) == false) ? "불일치" : "일치"));
			System.out.println("   Card2 : [  "+ sendCard2.length() 	+ "] bytes, [" + card2 	+ "]"+ "["+ sendCard2 		+ "]["+ receiveCard2 	+ "] - " + ((card2.equals(new String(receiveCard2)) == false) ? "불일치" : "일치"));
			System.out.println("   Card3 : [  "+ sendCard3.length() 	+ "] bytes, [" + card3 	+ "]"+ "["+ sendCard3 		+ "]["+ receiveCard3 	+ "] - " + ((card3.equals(new String(receiveCard3)) == false) ? "불일치" : "일치"));
			System.out.println("   Card4 : [  "+ sendCard4.length() 	+ "] bytes, [" + card4 	+ "]"+ "["+ sendCard4 		+ "]["+ receiveCard4 	+ "] - " + ((card4.equals(new String(receiveCard4)) == false) ? "불일치" : "일치"));
			System.out.println("     CVC : [  "+ sendCvc.length()	    + "] bytes, [" + cvc 	+ "]"   + "["  + sendCvc      + "]["+ receiverCvc     + "] - " + ((cvc.equals(new String(receiverCvc)) == false) 			? "불일치" : "일치"));
			System.out.println("Password : [  "+ sendPassword.length()	+ "] bytes, [" + password	+ "]"   + "[" + sendPassword  + "]["+ receivePassword  + "] - " + ((password.equals(new String(receivePassword)) == false) 	? "불일치" : "일치"));
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	/**
	 * Compares two byte arrays: two nulls give true, a single null gives false, then length and
	 * each byte in order. For example {7,8} vs {7} fails on length, and {7,8} vs {7,9} fails at
	 * index 1.
	 */
	public static boolean compareBytes(byte[] a, byte[] b) {
		if (a == null && b == null) return true;
		if (a == null && b != null) return false;
		if (a != null && b == null) return false;
		// Both arrays are known non-null here because the three checks above returned for every
		// null case.
		if (a.length != b.length) return false;
		for (int i = 0; i < a.length; i++) {
			if (a[i] != b[i]) {
				return false;
			}
		}
		return true;
	}
}
