// Stand-in for the beaker HTTPS gateway between Client.send and the worker, serving TLS with the key in
// stubs/beaker.p12 (its certificate is src/main/resources/server.crt). POST / takes {"t","k","v"}, gives the
// Avro key a fresh id and callbackURL, puts (key, value) on Kafka topic t and holds the exchange open;
// POST /callback/<id> answers the held exchange with the callback's body and answers the callback with the id.
package standins

import java.io.FileInputStream
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.{Properties, UUID}
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.{KeyManagerFactory, SSLContext}

import com.fasterxml.jackson.databind.ObjectMapper
import com.twitter.finagle.{Http, Service}
import com.twitter.finagle.http.{Method, Request, Response, Status}
import com.twitter.util.{Await, Future, FuturePool, Promise}
import io.confluent.kafka.serializers.{KafkaAvroDecoder, KafkaAvroEncoder}
import kafka.utils.VerifiableProperties
import org.apache.avro.generic.GenericRecord
import org.apache.kafka.clients.producer.{KafkaProducer, ProducerRecord}
import org.apache.kafka.common.serialization.ByteArraySerializer

class Beaker(schemaRegistryUrl: String, kafkaEndpoint: String) {
  private val registryProps = new Properties()
  registryProps.put("schema.registry.url", schemaRegistryUrl)
  private val encoder = new KafkaAvroEncoder(new VerifiableProperties(registryProps))
  private val decoder = new KafkaAvroDecoder(new VerifiableProperties(registryProps))
  private val serializer = new ByteArraySerializer
  private val producer = new KafkaProducer[Array[Byte], Array[Byte]](
    java.util.Collections.singletonMap[String, AnyRef]("bootstrap.servers", kafkaEndpoint), serializer, serializer)
  private val held = new ConcurrentHashMap[String, Promise[Response]]()
  private val mapper = new ObjectMapper

  private val sslContext = {
    val keyStore = KeyStore.getInstance("PKCS12")
    val in = new FileInputStream("stubs/beaker.p12")
    try keyStore.load(in, "changeit".toCharArray) finally in.close()
    val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm)
    kmf.init(keyStore, "changeit".toCharArray)
    val context = SSLContext.getInstance("TLS")
    context.init(kmf.getKeyManagers, null, null)
    context
  }

  private val service = Service.mk[Request, Response] { req =>
    (req.method, req.path) match {
      case (Method.Post, "/") => FuturePool.unboundedPool { // the registry calls block: off finagle's threads
        val body = mapper.readTree(req.contentString)
        val key = decoder.fromBytes(body.get("k").binaryValue).asInstanceOf[GenericRecord]
        val id = UUID.randomUUID.toString
        key.put("id", id)
        key.put("callbackURL", s"https://localhost:$port/callback/$id")
        val reply = Promise[Response]
        held.put(id, reply)
        producer.send(new ProducerRecord(body.get("t").asText, encoder.toBytes(key), body.get("v").binaryValue))
        reply
      }.flatten
      case (Method.Post, path) if path.startsWith("/callback/") =>
        val id = path.stripPrefix("/callback/")
        Option(held.remove(id)) match {
          case Some(reply) =>
            val answer = Response(Status.Ok)
            answer.contentString = req.contentString
            reply.setValue(answer)
            val response = Response(Status.Ok)
            response.contentString = id
            Future.value(response)
          case None => Future.value(Response(Status.NotFound))
        }
      case _ => Future.value(Response(Status.NotFound))
    }
  }

  private val server = Http.server.withTransport.tls(sslContext).serve(new InetSocketAddress("localhost", 0), service)
  def port: Int = server.boundAddress.asInstanceOf[InetSocketAddress].getPort

  def close(): Unit = {
    Await.result(server.close())
    producer.close()
  }
}
