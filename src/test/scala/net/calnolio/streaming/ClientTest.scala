package net.calnolio.streaming

import java.net.URL
import java.time.Duration
import java.util.Properties
import java.util.concurrent.TimeUnit

import com.fasterxml.jackson.core.JsonProcessingException
import com.twitter.finagle.{ConnectionFailedException, Http, Service}
import com.twitter.finagle.http.{Method, Request, Response}
import com.twitter.util.{Await, Future}
import org.apache.avro.AvroRuntimeException
import org.apache.avro.generic.GenericRecord
import org.apache.avro.io.DecoderFactory
import org.apache.avro.specific.SpecificDatumReader
import org.apache.kafka.clients.consumer.{ConsumerRecord, KafkaConsumer}
import org.apache.kafka.common.serialization.{ByteArrayDeserializer, IntegerDeserializer, IntegerSerializer, StringDeserializer, StringSerializer}
import org.junit.Assert._
import org.junit.{AfterClass, BeforeClass, Test}
import standins.Launcher

import scala.collection.JavaConverters._
import scala.util.Try

object ClientTest {
  var launcher: Launcher = _
  var client: Client[String, String] = _

  @BeforeClass def start(): Unit = {
    // Port 0 lets the operating system choose a free metadata port, so parallel runs do not
    // collide.
    launcher = Launcher.start(0)
    client = newClient(launcher.metadataUrl)
  }

  @AfterClass def stop(): Unit = {
    client.close()
    launcher.stop()
  }

  def newClient(metadataUrl: String) = new Client[String, String](metadataUrl, "alice", "secret",
    new StringSerializer, new StringDeserializer, new StringSerializer, new StringDeserializer)

  /** Polls topic from its start until found holds for the records seen, or 30 seconds pass. */
  def consume(topic: String)(found: Seq[ConsumerRecord[Array[Byte], Array[Byte]]] => Boolean): Seq[ConsumerRecord[Array[Byte], Array[Byte]]] = {
    val props = new Properties()
    props.put("bootstrap.servers", launcher.kafkaEndpoint)
    // The group id depends only on the topic, and earliest makes the consumer see records produced
    // before it subscribed.
    props.put("group.id", s"test-$topic")
    props.put("auto.offset.reset", "earliest")
    val consumer = new KafkaConsumer[Array[Byte], Array[Byte]](props, new ByteArrayDeserializer, new ByteArrayDeserializer)
    try {
      consumer.subscribe(List(topic).asJava)
      var seen = Seq.empty[ConsumerRecord[Array[Byte], Array[Byte]]]
      val deadline = System.currentTimeMillis + 30000
      // found is tested before each poll of up to 200 ms, so a predicate already true on the empty
      // Seq returns at once. After 30 seconds whatever was seen is returned even if found never
      // held, and the caller's asserts catch that.
      while (!found(seen) && System.currentTimeMillis < deadline) seen ++= consumer.poll(Duration.ofMillis(200)).asScala
      seen
    } finally consumer.close()
  }

  /**
   * Trace id 4242 is the value the Zipkin test searches for. The default callback on port 1
   * reaches nothing.
   */
  def key(sampled: Boolean, callbackURL: String = "https://localhost:1/"): MonarchMessage = MonarchMessage.newBuilder()
    .setId("id-1").setCallbackURL(callbackURL).setZipkinTraceID(4242L).setZipkinSpanID(7L)
    .setZipkinParentSpanID(null).setZipkinIsSampled(sampled).build()
}

class ClientTest {
  import ClientTest._

  @Test def discoversTheStandInsEndpoints(): Unit = {
    assertEquals(launcher.schemaRegistryUrl, client.schemaRegistryUrl)
    assertEquals(List(launcher.kafkaEndpoint).asJava, client.kafkaEndpoints)
    assertEquals(1, client.clients.size)
  }

  @Test def sendGetsTheWorkersReply(): Unit = {
    val counter = new Client[String, Integer](launcher.metadataUrl, "alice", "secret",
      new StringSerializer, new StringDeserializer, new IntegerSerializer, new IntegerDeserializer)
    val worker = new Thread(() => {
      // Waits for both requests before replying, because send is called twice below.
      val records = consume("requests")(_.size == 2)
      records.foreach(r => client.respond(r.key, client.receive(r.key, r.value).reverse).get(30, TimeUnit.SECONDS))
      // Only runs after the string replies are done. Since it reads from earliest, the "four"
      // request is still found even if it was sent before this consumer subscribed.
      consume("lengths")(_.nonEmpty).foreach(r => counter.respond(r.key, counter.receive(r.key, r.value).length).get(30, TimeUnit.SECONDS))
    })
    worker.start()
    val replies = Seq("ping", "hello").map(client.send("requests", _))
    // Replies keep the order of the sends, so "ping" gives "gnip".
    assertEquals(Seq("gnip", "olleh"), replies.map(_.get(60, TimeUnit.SECONDS)))
    assertEquals(4, counter.send("lengths", "four").get(30, TimeUnit.SECONDS))
    worker.join()
    counter.close()
  }

  @Test def sendFailsWhenTheBeakerCannotBeReachedOrAnswersBadly(): Unit = {
    // The worker plays the callback itself. It reads callbackURL from the key that the beaker
    // rewrote and posts a body that is not JSON, over TLS because the beaker serves TLS.
    val worker = new Thread(() => consume("plain")(_.nonEmpty).foreach { r =>
      val callback = new URL(client.decoder.fromBytes(r.key).asInstanceOf[GenericRecord].get("callbackURL").toString)
      val request = Request(Method.Post, callback.getPath)
      request.contentString = "not json"
      Await.result(Http.client.withTransport.tls(client.defaultSslCtx).newService(s"localhost:${callback.getPort}")(request))
    })
    worker.start()
    val answer = Try(client.send("plain", "x").get(30, TimeUnit.SECONDS))
    // The beaker relays that body to the held exchange, so send fails while parsing it.
    assertTrue(answer.failed.get.isInstanceOf[JsonProcessingException])
    // This metadata server points the beaker at the address given in its query string. It keeps
    // the real schema registry and lists no Kafka endpoints.
    val metadata = Http.serve("localhost:0", Service.mk[Request, Response] { req =>
      val response = Response()
      response.contentString = s"""{"data": {"beaker_endpoints": ["${req.getParam("beaker")}"],
        "schema_endpoints": ["${launcher.schemaRegistryUrl}"], "zookeeper_endpoints": [],
        "kafka_zookeeper_endpoints": [], "kafka_endpoints": []}}"""
      Future.value(response)
    })
    val port = metadata.boundAddress.asInstanceOf[java.net.InetSocketAddress].getPort
    try for (beaker <- Seq("https://localhost:1", "https://localhost")) { // the second on https's default port
      val unreachable = newClient(s"http://localhost:$port/metadata?beaker=$beaker")
      val outcome = Try(unreachable.send("requests", "lost").get(30, TimeUnit.SECONDS))
      unreachable.close()
      // Each unreachable beaker must surface as a failed future whose cause is
      // ConnectionFailedException.
      assertTrue(outcome.failed.get.getCause.isInstanceOf[ConnectionFailedException])
    } finally Await.result(metadata.close())
  }

  @Test def sampledRequestIsTracedToZipkin(): Unit = {
    client.initZipkinTracing()
    // The callback targets the port that follows the first colon in the first client's key, with
    // the id "none", which matches no held exchange.
    val sampled = client.serializeMessage(key(sampled = true, s"https://localhost:${client.clients.head._1.split(":")(1)}/callback/none"))
    assertEquals("hi", client.receive(sampled, "hi".getBytes))
    client.respond(sampled, "HI").get(30, TimeUnit.SECONDS)
    def spans(records: Seq[ConsumerRecord[Array[Byte], Array[Byte]]]) =
      records.flatMap(r => zipkin.Codec.THRIFT.readSpans(r.value).asScala)
    val found = spans(consume("zipkin")(spans(_).exists(_.traceId == 4242L)))
    assertTrue(found.exists(span => span.traceId == 4242L && span.name == "kafka_rpc_call"))
    // An unsampled key must give no trace info.
    assertEquals(None, client.extractTraceInfo(client.serializeMessage(key(sampled = false))))
  }

  @Test def resultProducerWritesToItsTopic(): Unit = {
    val producer = new ResultProducer(launcher.kafkaEndpoint, launcher.schemaRegistryUrl, "alice", "secret")
    producer.respond("results", "k".getBytes, "v".getBytes).get(30, TimeUnit.SECONDS)
    producer.producer.close()
    val records = consume("results")(_.nonEmpty)
    assertEquals(Seq(("k", "v")), records.map(r => (new String(r.key), new String(r.value))))
  }

  @Test def monarchMessageRoundTripsAndRejectsBadUse(): Unit = {
    val message = key(sampled = true)
    val bytes = client.serializeMessage(message) // magic byte and schema id, then the Avro binary
    val decoded = client.decoder.fromBytes(bytes).asInstanceOf[GenericRecord]
    (0 to 5).foreach(i => assertEquals(String.valueOf(message.get(i)), String.valueOf(decoded.get(i))))
    val read: MonarchMessage = new SpecificDatumReader[MonarchMessage](MonarchMessage.SCHEMA$)
      .read(null, DecoderFactory.get.binaryDecoder(bytes, 5, bytes.length - 5, null))
    assertEquals(message, read)
    // Each case must throw AvroRuntimeException: a builder with only an id set, index 6 (one past
    // the fields compared above), and index -1.
    for (bad <- Seq[() => Any](() => MonarchMessage.newBuilder().setId("only id").build(),
      () => message.get(6), () => message.put(-1, "x"))) {
      try { bad(); fail("no AvroRuntimeException") } catch { case _: AvroRuntimeException => }
    }
  }

  @Test def mainPrintsTheRepliesUpperCased(): Unit = {
    // Runs Main in a separate JVM on this classpath, with stderr merged into stdout.
    val process = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "net.calnolio.streaming.Main",
      launcher.metadataUrl, "alice", "secret", "example", "hello", "world").redirectErrorStream(true).start()
    assertTrue(process.waitFor(120, TimeUnit.SECONDS))
    val output = scala.io.Source.fromInputStream(process.getInputStream).getLines().toList
    // The filter also keeps the lowercase words, so an echoed "hello" would make this fail, while
    // log lines are ignored.
    assertEquals(List("HELLO", "WORLD"), output.filter(Set("HELLO", "WORLD", "hello", "world")))
    assertEquals(0, process.exitValue)
  }
}
