package com.belnelor.pluginfree.transfer;

import com.belnelor.common.cipher.Cipher;
import com.belnelor.common.cipher.CipherUtil;
import com.belnelor.common.cipher.pad.Padding;
import com.belnelor.pluginfree.PluginFreeException;
import com.belnelor.pluginfree.util.PKIUtil;
import com.belnelor.pluginfree.util.StringUtil;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * <P>금융결제원 표준 전문을 위한 구현 클래스이다.</P>
 *
 */
public class KftcTransferImpl extends AbstractTransfer {

  private PrivateKey privateKey = null;
  private PublicKey publicKey = null;

  // 대칭키 암호화에 사용하는 IV (16 bytes)
  private byte[] IV = { 0x68, 0x61, 0x6e, 0x61, 0x73, 0x61, 0x76, 0x69, 0x6e, 0x67, 0x73, 0x31, 0x32, 0x33, 0x34,
      0x35 };
  private byte[] keyBytes = null;

  /**
   * 전달받은 키 객체로 송신 또는 수신 모드를 초기화한다.
   *
   * @param key 초기화에 사용할 키
   *          <ul>
   *          <li>전송(송신 : 암호화키)모드 : 공개키, 이때 임의의 암호화키를 생성한다.</li>
   *          <li>수신(수신 : 복호화키)모드 : 개인키</li>
   *          </ul>
   *
   * @exception PluginFreeException Transfer도중 발생하는 모든예외를 처리한다.
   */
  public void init(Object key) throws PluginFreeException {
    if (key == null) {
      throw new PluginFreeException("INIT_ERROR", "초기화를 위한 객체 인자값이 없습니다.");
    }

    if (key instanceof PublicKey) {
      this.publicKey = (PublicKey) key;

      try {
        // 전송(송신 : 암호화)모드이다.
        String encHexKey = CipherUtil.getSecureRandom(16);
        this.keyBytes = encHexKey.getBytes();
      } catch (Exception e) {
        throw new PluginFreeException("MAKE_KEY_ERROR", "암호화키를 생성할 수 없습니다.");
      }
    } else if (key instanceof PrivateKey) {
      this.privateKey = (PrivateKey) key;

      // 수신(수신 : 복호화모드)모드이다.
    } else {
      throw new PluginFreeException("OBJECT_ERROR", "초기화를 위한 객체 인자값이 없습니다.");
    }
  }

  /**
   * 설정된키를 RSA Block Encryption 하여 Cipher Key String을 반환한다.
   *
   * @return 설정된키(Client Key)를 RSA Block 암호화를 한 Cipher Key (16진수 문자열로 반환)
   *
   * @exception PluginFreeException - Transfer도중 발생하는 모든예외를 처리한다.
   */
  public String getKey() throws PluginFreeException {

    if (this.publicKey == null) {
      throw new PluginFreeException("PUBLICKEY_ERROR", "공개키가 초기화되지 않았거나 사용가능한 공개키가 아닙니다.");
    }

    try {
      // RSA Block Encryption (모드 1 : 암호화)
      Cipher cipher = Cipher.getInstance(Cipher.RSA_CIPHER, Cipher.ECB, Padding.PKCS1);
      cipher.init(Cipher.ENCRYPT, this.publicKey);
      byte[] enc = cipher.doFinal(keyBytes);

      return StringUtil.hexEncode(enc);

    } catch (Exception e) {
      throw new PluginFreeException("ENCRYPT_ERROR", "인자값을 공개키로 암호화할 수 없습니다.");
    }
  }

  /**
   * 전송받은 Cipher Key String을 RSA Block Decryption 하여 설정된키를 반환한다. 수신(복호화)모드에서만 사용됨
   *
   * @param cipherKey 전송받은 Cipher Key String. strcucture : [RSA 블록암호화된 키]
   *
   * @exception PluginFreeException - Transfer도중 발생하는 모든예외를 처리한다.
   */
  public void setKey(String cipherKey) throws PluginFreeException {

    if (this.privateKey == null) {
      throw new PluginFreeException("PRIVATEKEY_ERROR", "개인키가 초기화되지 않았거나 사용가능한 개인키가 아닙니다.");
    }

    try {
      // 복호화모드 RSA 블록을 풀기위해 rsake[] 할당한다.
      byte[] rsake = StringUtil.hexDecode(cipherKey);

      // RSA Block Decryption (모드 2 : 복호화)
      Cipher cipher = Cipher.getInstance(Cipher.RSA_CIPHER, Cipher.ECB, Padding.PKCS1);
      cipher.init(Cipher.DECRYPT, this.privateKey);

      this.keyBytes = cipher.doFinal(rsake);

    } catch (Exception e) {
      throw new PluginFreeException("DECRYPT_ERROR", "인자값을 개인키로 암호화키값으로 복호화할 수 없습니다.");
    }
  }

  /**
   * 전송모드(송신)에서 설정된 키를 이용하여 암호화를 거친 데이터를 반환하고 수신모드(수신)에서는 전송된 데이터를 복호화를 거친 데이터를 반환한다.
   *
   * @param source 전송모드(송신)에서는 암호화할데이터, 수신모드(수신)에서는 복호화할 데이터
   *
   * @return 전송모드(송신)에서는 암호화데이터(16진수 문자열로 반환), 수신모드(수신)에서는 복호화한 데이터(그대로 반환)
   *
   * @exception PluginFreeException - 초기화가 완료되지 않았거나 처리 중 오류가 발생한 경우
   */
  public String get(String source) throws PluginFreeException {
    if (this.keyBytes == null || (this.publicKey == null && this.privateKey == null)) {
      throw new PluginFreeException("STATE_ERROR", "정상적으로 초기화가 완료되지 않았습니다. 초기화를 먼저 진행하십시오.");
    }

    try {
      Cipher cipher = Cipher.getInstance(Cipher.SEED128_CIPHER, Cipher.CBC, Padding.PKCS5);
      cipher.setOption(Cipher.PARAM_IV, IV);

      if (this.publicKey != null) {
        // 전송(송신)모드이다.

        // 송신(전송) 모드에서 HttpServletRequest객체가 있으면 객체로 부터 가져오자!!!
        if (request != null) {
          String p = request.getParameter(source);
          if (p != null && !"".equals(p)) {
            source = p; // 파라미터 값으로 대체
          }
        }

        // Block Encryption (모드 1 : 암호화)
        cipher.init(Cipher.ENCRYPT, keyBytes);
        byte[] enc = cipher.doFinal(source.getBytes());
        return StringUtil.hexEncode(enc);

      } else if (this.privateKey != null) {
        // 수신(수신)모드이다.

        try {
          // Block Decryption (모드 2 : 복호화)
          cipher.init(Cipher.DECRYPT, keyBytes);
          byte[] dec = cipher.doFinal(StringUtil.hexDecode(source));
          return new String(dec);
        } catch (Exception e) {
          throw new PluginFreeException("DECRYPT_ERROR", "인자값을 정상적으로 복호화할 수 없습니다.");
        }
      } else {
        return null;
      }
    } catch (PluginFreeException e) {
      throw e;
    } catch (Exception e) {
      // 처리 중 발생한 예외는 PluginFreeException으로 전달한다.
      throw new PluginFreeException("ENCRYPT_ERROR", "인자값을 정상적으로 암호화할 수 없습니다.");
    }
  }

  public String toString() {

    StringBuilder sb = new StringBuilder();

    // 실행모드 표시
    if (this.publicKey != null) {
      String _publicKeyPem = null;

      try {
        // 공개키를 다시 파싱한다.
        byte[] cSrcByte = this.publicKey.getEncoded(); // 공개키에서
        // Byte배열을 가져온다.

        X509EncodedKeySpec cX509EncodedKeySpec = new X509EncodedKeySpec(cSrcByte);
        KeyFactory cKeyFact = KeyFactory.getInstance("RSA");
        PublicKey cPublicKey = cKeyFact.generatePublic(cX509EncodedKeySpec);
        _publicKeyPem = PKIUtil.writePublicKey(cPublicKey);
      } catch (Exception e) {
        _publicKeyPem = null;
      }

      sb.append("실행모드 : 송신모드(암호화)\n");
      sb.append("암호화키 : " + StringUtil.hexEncode(keyBytes) + "\n");
      sb.append("공 개 키 :\n" + _publicKeyPem + "\n");

    } else if (this.privateKey != null) {
      sb.append("실행모드 : 수신모드(복호화)\n");
      sb.append("복호화키 : " + StringUtil.hexEncode(keyBytes) + "\n");
    }

    return sb.toString();
  }


  public static void main(String[] args) {
    // 인터페이스 시연 객체이다.
    PublicKey publicKey = null;
    PrivateKey privateKey = null;

    /* 전송시 필요한 공개키를 생성한다. */
    try {
      // 공개키생성
      String pubstr =
            "30820122300d06092a864886f70d01010105000382010f003082010a0282010100a06e8363a9da248d179ba43bbabf4d73ef"
          + "95718c0f5c67fabad6bf3b11b3ea1158e103b2f227afffa00ec8a5c7593e0d99e274b8671eec44ed066def2c37b256bc7b"
          + "1e2fa7fae685d17e13c8bd810770ed6b8567395215b492cd1f2541d85dd098adab1cf048f4326c380cd4b06d5ab4a7c0183"
          + "4da597974f56cdca68bb56276091fc14a5f8d649ce78849de3995f136c07d289fec850cdb41c45944b131bd7a6c347b1c60"
          + "612dc44027a9c910b171d9559f492e9d3cb14becedb5b448fed6b78b41de290e535a718f4f0c7f817eff8cab032c6284db"
          + "3d64ce3e978e479d6289784294c20daec5eef271b9124569e6744857fcfe8968843b83607764a96a2c9f0203010001";

      X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(StringUtil.hexDecode(pubstr));
      KeyFactory keyFact1 = KeyFactory.getInstance("RSA");
      publicKey = keyFact1.generatePublic(pubKeySpec);

      String pristr = "PKCS8_PRIVATE_KEY_HEX_PLACEHOLDER";

      PKCS8EncodedKeySpec privKeySpec1 = new PKCS8EncodedKeySpec(StringUtil.hexDecode(pristr));
      KeyFactory keyFact2 = KeyFactory.getInstance("RSA");
      privateKey = keyFact2.generatePrivate(privKeySpec1);

    } catch (Exception e1) {
      // 키 생성 도중 발생하는 에러는 모두 무시한다. 샘플이므로..
    }

    // 키가 모두 생성되어 있는 경우
    if (publicKey != null && privateKey != null) {
      try {
        String pin = "1234"; // 개인정보 테스팅용 데이터이다.
        String cardnumber = "5678"; // 개인정보 테스팅용 데이터이다
        String cardnumber2 = "9012"; // 개인정보 테스팅용 데이터이다
        String cardnumber3 = "3456"; // 개인정보 테스팅용 데이터이다
        String cvc = "098"; // 개인정보 테스팅용 데이터이다
        String password = "76"; // 개인정보 테스팅용 데이터이다.

        System.out.println("=============== 데이터 송신 데이터 처리 ================");
        Transfer transferTx = new KftcTransferImpl();
        transferTx.init(publicKey); // RSA 암호화를 위한 공개키로 초기화한다.

        /* 먼저 전송모드에서 암호화키를 구한다. //////////////////////////////////////////////// */
        String key = transferTx.getKey(); // 클라이언트의 키를 공개키로 RSA 암호화한 데이터를 반환한다.

        // 결국, 이렇게 나온 key값을 서버에 송신해서 아래 RX 부분의 setKey()를통해 복호화키를 생성한다.
        // 송신시에는 서버에 키와함께 암호화된값들을 전송한다.

        // 전송(송신)모드에서의 인자값은 "암호화할 데이터값" 이다.
        String c_pin = transferTx.get(pin); // 입력값을 클라이언트의 키로 암호화한다.
        String c_cardnumber = transferTx.get(cardnumber); // 입력값을 클라이언트의 키로 암호화한다.
        String c_cardnumber2 = transferTx.get(cardnumber2); // 입력값을 클라이언트의 키로 암호화한다.
        String c_cardnumber3 = transferTx.get(cardnumber3); // 입력값을 클라이언트의 키로 암호화한다.
        String c_cvc = transferTx.get(cvc); // 입력값을 클라이언트의 키로 암호화한다.
        String c_password = transferTx.get(password); // 입력값을 클라이언트의 키로 암호화한다.

        // 수신(복호화)모드에서는 수신된 암호화키를 자신의 개인키(RSA-decryption)로 복호화한다.
        // 전송(암호화)모드에서의 getKey부분까지의 코드를 거치고 이를 수신(복호화)모드에서 수신하여 복호화해야 한다.

        System.out.println(transferTx.toString());

        System.out.println("=============== 데이터 수신 데이터 처리 ================");
        Transfer transferRx = new KftcTransferImpl();
        transferRx.init(privateKey); // RSA 복호화를 위한 개인키로 초기화한다.
        transferRx.setKey(key); // 공개키로 암호화된 키를 복호화한다.

        // 송신(암호화, 복호화) 로직을 처리하여 각각의 byte길이와 비교한다.
        String cpin = transferRx.get(c_pin); // 수신(복호화)모드에서는 복호화된 키를 이용하여 복호화한다.
        String cardpin = transferRx.get(c_cardnumber); // 수신(복호화)모드에서는 복호화된 키를 이용하여 복호화한다.
        String cardpin2 = transferRx.get(c_cardnumber2); // 수신(복호화)모드에서는 복호화된 키를 이용하여 복호화한다.
        String cardpin3 = transferRx.get(c_cardnumber3); // 수신(복호화)모드에서는 복호화된 키를 이용하여 복호화한다.
        String cardcvc = transferRx.get(c_cvc); // 수신(복호화)모드에서는 복호화된 키를 이용하여 복호화한다.
        String passwd = transferRx.get(c_password); // 수신(복호화)모드에서는 복호화된 키를 이용하여 복호화한다.

        System.out.println(transferRx.toString());

        System.out.println("============== 데이터 송/수신 데이터 검증 ==============");
        System.out.println("     Key : [" + key.length() + "] bytes, [" + key + "]");
        System.out.println("   Card1 : [  " + c_pin.length() + "] bytes, [" + pin + "][" + c_pin + "][" + cpin + "]"
              + (!pin.equals(new String(cpin)) ? " - 불일치" : ""));
        System.out.println("   Card2 : [  " + c_cardnumber.length() + "] bytes, [" + cardnumber + "][" + c_cardnumber + "][" + cardpin + "]"
        + (!cardnumber.equals(new String(cardpin)) ? " - 불일치" : ""));
        System.out.println("   Card3 : [  " + c_cardnumber2.length() + "] bytes, [" + cardnumber2 + "][" + c_cardnumber2 + "][" + cardpin2 + "]"
                + (!cardnumber2.equals(new String(cardpin2)) ? " - 불일치" : ""));
        System.out.println("   Card4 : [  " + c_cardnumber3.length() + "] bytes, [" + cardnumber3 + "][" + c_cardnumber3 + "][" + cardpin3 + "]"
                + (!cardnumber3.equals(new String(cardpin3)) ? " - 불일치" : ""));
        System.out.println("     CVC : [  " + c_cvc.length() + "] bytes, [" + cvc + "][" + c_cvc + "][" + cardcvc + "]"
            + (!cvc.equals(new String(cardcvc)) ? " - 불일치" : ""));
        System.out.println("Password : [  " + c_password.length() + "] bytes, [" + password + "][" + c_password + "][" + passwd + "]"
              + (!password.equals(new String(passwd)) ? " - 불일치" : ""));

      } catch (Exception e) {
        // 모든 예외를 처리해 준다. 샘플이므로..
      }
    }
  }

}
