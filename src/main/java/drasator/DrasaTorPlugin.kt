/*
 * Exposes RSA keys held in the Android Keystore to Flutter code over the "keypair_secure" method
 * channel. onAttachedToEngine registers this object as the handler and loads the keystore.
 * onMethodCall then reads the string arguments and dispatches to generateKeyPair, encryptData,
 * decryptData, signData or runSelfTest, and replies with Base64 strings, booleans or a result map.
 * Each operation reloads the shared keyStore field before looking up its alias, and a key pair
 * must exist under an alias before encrypt, decrypt or sign can use it. Exceptions travel up to
 * onMethodCall and become an "ERROR" reply, except in runSelfTest, which records them in its map.
 */
package drasator

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.PublicKey
import java.security.Signature

import javax.crypto.Cipher

class DrasaTorPlugin : FlutterPlugin, MethodCallHandler {
    lateinit var channel: MethodChannel
    /**
     * The instance can't be queried until load(null) has run; onAttachedToEngine loads it first,
     * and each operation loads it again before use.
     */
    @JvmField val keyStore = KeyStore.getInstance("AndroidKeyStore")

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        flutterPluginBinding.applicationContext
        // Dart code must open a MethodChannel with this same name for its calls to reach
        // onMethodCall.
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "keypair_secure")
        channel.setMethodCallHandler(this)
        keyStore.load(null) // 加载 AndroidKeyStore
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Only stops dispatch; the keystore and any keys in it stay as they are.
        channel.setMethodCallHandler(null)
    }

    /**
     * 生成 RSA 密钥对（支持覆盖同名密钥）
     */
    fun generateKeyPair(alias: String): String {
        keyStore.load(null) // 确保加载 KeyStore

        // 如果已存在同名密钥，先删除
        if (keyStore.containsAlias(alias)) {
            // Deleting first makes the new pair replace an existing one under the alias; a failed
            // delete is swallowed so generation still runs.
            try {
                keyStore.load(null)
                if(keyStore.containsAlias(alias)) {
                    keyStore.deleteEntry(alias)
                }
            } catch (e: Exception) {
                // Ignore if deletion fails - continue with generation
            }
        }

        val keyPairGenerator = KeyPairGenerator.getInstance(
            KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore"
        )

        // The key has only decrypt and sign purposes; encryption runs with the public key taken
        // from the certificate. The PKCS1 paddings and SHA-256 digest must match the
        // "RSA/ECB/PKCS1Padding" and "SHA256withRSA" transformations used below, or the keystore
        // rejects cipher or signature init. With 2048 bits the modulus is 256 bytes, so PKCS#1
        // v1.5 encryption accepts at most 256 - 11 = 245 bytes of input.
        val keyGenParameterSpec = KeyGenParameterSpec.Builder(
            alias, KeyProperties.PURPOSE_DECRYPT or KeyProperties.PURPOSE_SIGN
        )
            .setDigests(KeyProperties.DIGEST_SHA256)
            .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
            .setKeySize(2048)
            .build()

        keyPairGenerator.initialize(keyGenParameterSpec)
        val keyPair = keyPairGenerator.generateKeyPair()
        val publicKey: PublicKey = keyPair.public
        // The encoded form is the X.509 SubjectPublicKeyInfo DER; NO_WRAP keeps it on one line
        // with no newlines.
        return Base64.encodeToString(publicKey.encoded, Base64.NO_WRAP)
    }

    /**
     * 使用公钥加密数据
     */
    fun encryptData(alias: String, data: String): String {
        keyStore.load(null)
        // getEntry returns null for an unknown alias, so the cast throws and the error reaches the
        // caller.
        val entry = keyStore.getEntry(alias, null) as KeyStore.PrivateKeyEntry
        val publicKey = entry.certificate.publicKey

        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, publicKey)
        // toByteArray uses UTF-8, matching the String(bytes) decoding in decryptData; input longer
        // than 245 bytes makes doFinal throw.
        val encryptedBytes = cipher.doFinal(data.toByteArray())
        return Base64.encodeToString(encryptedBytes, Base64.NO_WRAP)
    }

    /**
     * 使用私钥解密数据
     */
    fun decryptData(alias: String, encryptedData: String): String {
        try {

            keyStore.load(null)
            val privateKey = keyStore.getKey(alias, null) as PrivateKey
            // DEFAULT decoding accepts the NO_WRAP text produced by encryptData.
            val encryptedBytes = Base64.decode(encryptedData, Base64.DEFAULT)
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            cipher.init(Cipher.DECRYPT_MODE, privateKey)
            val decryptedBytes = cipher.doFinal(encryptedBytes)
            return String(decryptedBytes)
        } catch (e: Exception) {
            android.util.Log.e("DrasaTor", "Decryption error: ${e.message}", e)
            // Logging here does not swallow the failure, so runSelfTest and onMethodCall still see
            // it.
            throw e // Re-throw to be caught by the method call handler
        }
    }

    /**
     * 使用私钥签名数据
     */
    fun signData(alias: String, data: String): String {
        keyStore.load(null)
        // getKey returns null for a missing alias, and the cast then throws.
        val privateKey = keyStore.getKey(alias, null) as PrivateKey
        val signature = Signature.getInstance("SHA256withRSA")
        signature.initSign(privateKey)
        signature.update(data.toByteArray())
        val signatureBytes = signature.sign()
        return Base64.encodeToString(signatureBytes, Base64.NO_WRAP)
    }

    /**
     * 执行自检测试（生成密钥对、加密、解密）
     */
    fun runSelfTest(alias: String, testData: String): LinkedHashMap<String, Any> {
        val result = LinkedHashMap<String, Any>()
        
        try {
            // 确保密钥对存在
            keyStore.load(null)
            // An existing key is reused, not regenerated, so the test checks whatever pair already
            // sits under the alias.
            if (!keyStore.containsAlias(alias)) {
                generateKeyPair(alias)
            }
            
            // 加密测试数据
            result["originalData"] = testData
            // Each value is stored before the next step runs, so on failure the map shows how far
            // the test got. For example, if encryption throws, it holds only originalData plus the
            // error keys.
            val encryptedData = encryptData(alias, testData)
            result["encryptedData"] = encryptedData
            
            // 解密验证
            val decryptedData = decryptData(alias, encryptedData)
            result["decryptedData"] = decryptedData
            
            // 验证结果
            val isSuccess = testData == decryptedData
            result["success"] = isSuccess
            
            if (isSuccess) {
                result["message"] = "测试成功，加密解密正常工作"
            } else {
                result["message"] = "测试失败，解密结果与原始数据不匹配"
            }
            
            // LinkedHashMap keeps keys in insertion order when the map is sent to Flutter.
            return result
        } catch (e: Exception) {
            // The exception is caught and returned as data, so this method does not throw for
            // failures inside the try.
            result["success"] = false
            result["error"] = e.message ?: "Unknown error"
            result["errorStack"] = e.stackTraceToString()
            result["message"] = "测试失败，发生异常"
            return result
        }
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        try {
            when (call.method) {
                "getPlatformVersion" -> result.success("Android ${android.os.Build.VERSION.RELEASE}")
                "getDeviceToken" -> {
                    // A call without a nonce throws here and is answered by the catch at the end.
                    val nonce = call.argument<String>("nonce") ?: throw IllegalArgumentException("Missing nonce")
                    result.success("getDeviceToken() has not been implemented.")
                }

                "generateKeyPair" -> {
                    // Each missing argument raises IllegalArgumentException, which the outer catch
                    // turns into an "ERROR" reply.
                    val alias = call.argument<String>("alias") ?: throw IllegalArgumentException("Missing alias")
                    val publicKey = generateKeyPair(alias)
                    result.success(publicKey)
                }

                "encryptWithPublicKey" -> {
                    val alias = call.argument<String>("alias") ?: throw IllegalArgumentException("Missing alias")
                    val data = call.argument<String>("data") ?: throw IllegalArgumentException("Missing data")
                    val encryptedData = encryptData(alias, data)
                    result.success(encryptedData)
                }

                "decrypt" -> {
                    val alias = call.argument<String>("alias") ?: throw IllegalArgumentException("Missing alias")
                    val encryptedData = call.argument<String>("encryptedData") ?: throw IllegalArgumentException("Missing encryptedData")
                    val decryptedData = decryptData(alias, encryptedData)
                    result.success(decryptedData)
                }

                "sign" -> {
                    val alias = call.argument<String>("alias") ?: throw IllegalArgumentException("Missing alias")
                    val data = call.argument<String>("data") ?: throw IllegalArgumentException("Missing data")
                    val signature = signData(alias, data)
                    result.success(signature)
                }

                "containsKey" -> {
                    val alias = call.argument<String>("alias") ?: throw IllegalArgumentException("Missing alias")
                    keyStore.load(null)
                    result.success(keyStore.containsAlias(alias))
                }

                "deleteKey" -> {
                    val alias = call.argument<String>("alias") ?: throw IllegalArgumentException("Missing alias")
                    // The reply is true even when the alias did not exist; it is false only when
                    // loading or deleting throws.
                    val success = try {
                        keyStore.load(null) // 确保加载 KeyStore
                        if (keyStore.containsAlias(alias)) {
                            keyStore.deleteEntry(alias)
                        }
                        true
                    } catch (e: Exception) {
                        false
                    }
                    result.success(success)
                }
                "testEncryptDecrypt" -> {
                    val alias = call.argument<String>("alias") ?: throw IllegalArgumentException("Missing alias")
                    val testData = call.argument<String>("data") ?: throw IllegalArgumentException("Missing data")
                    // runSelfTest catches its own failures, so this always replies with a map
                    // whose "success" entry tells the outcome.
                    val testResult = runSelfTest(alias, testData)
                    result.success(testResult)
                }

                else -> result.notImplemented()
            }
        } catch (e: Exception) {
            android.util.Log.e("DrasaTor", "Error in method call: ${e.message}", e)
            // The stack trace goes into the error details so the Dart side can show where the
            // failure arose.
            result.error("ERROR", e.message ?: "Unknown error", e.stackTraceToString())
        }
    }
}
