/*
 * Performs the key-exchange step of BLE local authentication. It generates an EC key pair on the
 * named secp256k1 parameters and sends the app's raw public point to the device through the
 * chain's request object. On a success reply, it derives a 16-byte master key by ECDH with the
 * device's returned point. That key decrypts the device's random value, and the random value, the
 * master key and the user-id flag are stored on the chain before it advances. When the device asks
 * for device auth, a stored session key checks its UUID secret. A nonzero reply status or a
 * transport error interrupts the chain instead.
 */
package com.dorrelix.ble.operate.localauth.intercept

import com.dorrelix.ble.DorreLixBleConfig
import com.dorrelix.ble.http.core.callback.IEZIoTResultCallback
import com.dorrelix.ble.model.DorreLixLocalAuthSendKeyResp
import com.dorrelix.ble.operate.localauth.BleLocalAuthType
import com.dorrelix.ble.utils.AesUtil
import com.dorrelix.ble.utils.DorreLixBleGlobalVariable
import com.dorrelix.ble.utils.LogUtil
import com.dorrelix.ble.utils.hutools.HexUtil
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey
import org.bouncycastle.jce.ECNamedCurveTable
import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.bouncycastle.jce.spec.ECPublicKeySpec
import org.bouncycastle.math.ec.ECCurve
import java.math.BigInteger
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Security
import javax.crypto.KeyAgreement

/**
 * @hide
 */
class SendPubkeyToDeviceIntercept : BleLocalAuthIntercept {

    /**
     * The step type reported to interruptException for failures of this step.
     */
    companion object{
        const val SEND_PUB_KEY_TO_DEVICE = 0
    }

    override fun onIntercept(chain: BleLocalAuthIntercept.Chain) {

        // 替换掉原有的BC实现
        Security.removeProvider("BC")
        // This must run before the getInstance calls below, because they ask for the provider by
        // the name "BC" and so resolve to this newly registered instance.
        Security.addProvider(BouncyCastleProvider())

        // 生成app密钥对
        val ecGenParameterSpec = ECNamedCurveTable.getParameterSpec("secp256k1")
        val keyPairGenerator = KeyPairGenerator.getInstance("ECDH", "BC")
        keyPairGenerator.initialize(ecGenParameterSpec, SecureRandom())

        val keyPair = keyPairGenerator.genKeyPair()
        val appPrivateKey = keyPair.private
        val appPublicKey = keyPair.public
        // The uncompressed point encoding is 65 bytes: a 0x04 marker followed by X and Y. Dropping
        // the marker sends only the 64 coordinate bytes.
        val appPublicKeyByteArray = (appPublicKey as BCECPublicKey).q.getEncoded(false).copyOfRange(1, 65)

        chain.localAuthRequest.localAuthSendAppPubKey(appPublicKeyByteArray, chain.uniqueId,
            object : IEZIoTResultCallback<DorreLixLocalAuthSendKeyResp> {
                override fun onSuccess(t: DorreLixLocalAuthSendKeyResp) {
                    if (t.value == 0) {
                        val devicePubKeyByteArray = t.devicePubKey
                        // 设备公钥需要加上`04`前缀，作为ECC公钥的开头标志
                        val finalDeviceByteArray = ByteArray(65)
                        finalDeviceByteArray[0] = 4
                        // Copies the device's raw coordinates after the marker, so a 64-byte key
                        // fills indices 1 to 64 exactly.
                        for (i in devicePubKeyByteArray.indices) {
                            finalDeviceByteArray[i+1] = devicePubKeyByteArray[i]
                        }
                        // Only the first 16 bytes of the shared secret are kept, and they serve as
                        // the AES key for this session.
                        val master = geneMasterKey(appPrivateKey, finalDeviceByteArray).copyOfRange(0, 16)
                        // The device's random value arrives encrypted under the same derived key
                        // with the configured IV.
                        val random = AesUtil.decrypt(master, DorreLixBleConfig.getInstance().iv, t.randomSecret)
                        chain.setRandom(random)
                        chain.setMasterKey(master)
                        chain.setNeedUserId(t.isNeedUserId)
                        LogUtil.i("DorreLix_BLE_LOCAL_AUTH", "random : $random")
                        // If any of these three conditions fails, isDeviceAuth keeps whatever
                        // value it already had.
                        if (t.isDeviceAuth && chain.uniqueId != null && t.deviceUUIDSecret != null) {
                            val uuidUint8Array = t.deviceUUIDSecret
                            // Session keys are stored as hex strings, keyed by the device serial
                            // concatenated with the unique id.
                            val localSessionKey = DorreLixBleGlobalVariable.SESSION_KEY_MAP.get()[chain.deviceSerial + chain.uniqueId]

                            if(localSessionKey!=null) {
                                var uuidDecryptKey = HexUtil.decodeHex(localSessionKey)
                                try {
                                    // 快速二代：有s2时，用会话密钥解密s2得到校验用的密钥
                                    if (t.s2 != null) {
                                        uuidDecryptKey = AesUtil.decrypt(HexUtil.decodeHex(localSessionKey), DorreLixBleConfig.getInstance().iv, t.s2)
                                        chain.setS2Decrypt(HexUtil.encodeHexStr(uuidDecryptKey))
                                        LogUtil.i("DorreLix_BLE_LOCAL_AUTH", "showDebug Fast 2.0")
                                    }
                                    // The device sends its UUID encrypted under the check key.
                                    // Re-encrypting the plain UUID locally and comparing the bytes
                                    // decides the result.
                                    val localUUIDSecret = AesUtil.encrypt(uuidDecryptKey, DorreLixBleConfig.getInstance().iv, t.deviceUuid)
                                    chain.isDeviceAuth = localUUIDSecret.contentEquals(uuidUint8Array)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    LogUtil.i(
                                        "DorreLix_BLE_LOCAL_AUTH", "showDebug Fast 2.0 error "
                                    )
                                    // A decryption or encoding failure counts as failed device
                                    // auth; it does not abort the chain.
                                    chain.isDeviceAuth = false
                                }
                            }else{
                                chain.isDeviceAuth =false
                            }
                        }

                        // Advances the chain once the random value, the master key and the flags
                        // have been stored on it.
                        chain.process(BleLocalAuthType.SEND_PUBKEY_TO_DEVICE)
                    } else {
                        // A nonzero status is offset by 740000, so a status of 3 is reported as
                        // 740003.
                        chain.interruptException(type = SEND_PUB_KEY_TO_DEVICE, errorCode = 740000 + t.value, desc = "")
                    }
                }

                override fun onError(errorCode: Int, errorDesc: String?) {
                    // Transport errors pass through with their own code, without the 740000
                    // offset.
                    chain.interruptException(type = SEND_PUB_KEY_TO_DEVICE, errorCode = errorCode, desc = errorDesc)
                }
            })
    }

    /**
     * Runs a single ECDH phase between the app's private key and the device's public key, and
     * returns the shared secret bytes.
     */
    fun geneMasterKey(appPriKey: PrivateKey, devicePubKeyByteArray: ByteArray ): ByteArray{
        val keyAgree = KeyAgreement.getInstance("ECDH", "BC")
        keyAgree.init(appPriKey)
        keyAgree.doPhase(getDevicePubKey(devicePubKeyByteArray), true)
        return keyAgree.generateSecret()
    }

    /**
     * Decodes the 65-byte uncompressed point on a curve built from the three literal values, then
     * pairs it with the named secp256k1 parameters to build a BC public key.
     */
    private fun getDevicePubKey(devicePubKeyByteArray: ByteArray):PublicKey {
        val ecSpec = ECNamedCurveTable.getParameterSpec("secp256k1")
        val curve = ECCurve.Fp(BigInteger("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFC2F",16),
            BigInteger("0000000000000000000000000000000000000000000000000000000000000000",16),
            BigInteger("0000000000000000000000000000000000000000000000000000000000000007",16))
        val point = curve.decodePoint(devicePubKeyByteArray)
        val publicKeySpec: ECPublicKeySpec = ECPublicKeySpec(point, ecSpec)
        return KeyFactory.getInstance("ECDH", "BC").generatePublic(publicKeySpec)
    }
}
