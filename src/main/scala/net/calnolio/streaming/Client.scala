/*
 * Builds, at construction, a client that asks a metadata HTTP endpoint for service addresses and
 * then uses them to set up Avro encoding against a schema registry and a pool of TLS HTTP clients.
 * send serializes a value, wraps it with an Avro-encoded key in a JSON envelope, and posts it to a
 * randomly chosen endpoint. Its Java future completes with the base64 "v" field of the reply,
 * decoded by the output deserializer. receive and respond serve the other side: receive reads
 * trace data from the key and deserializes the input value, and respond posts a serialized result
 * to the callback URL carried in the key. Construction blocks on discovery, and the field
 * initializers run top to bottom, so discovery must finish before any field that reads its
 * results.
 */
package net.calnolio.streaming

import java.io.ByteArrayInputStream
import java.net.URL
import java.security.KeyStore
import java.security.cert.{CertificateFactory, X509Certificate}
import java.util
import java.util.Properties
import java.util.UUID.randomUUID
import java.util.concurrent.{Future => JFuture}
import javax.net.ssl._

import com.fasterxml.jackson.core.`type`.TypeReference
import com.github.kristofa.brave.{KafkaZipkinTracing, TraceInfo}
import com.twitter.finagle.Http
import com.twitter.finagle.Service
import com.twitter.finagle.http.{Methods, Request, RequestBuilder, Response}
import com.twitter.io.Buf
import com.twitter.util.{Future, Promise, Await}
import io.confluent.kafka.schemaregistry.client.rest.utils.RestUtils
import io.confluent.kafka.serializers.{KafkaAvroEncoder, KafkaAvroDecoder}
import kafka.utils.VerifiableProperties
import org.apache.avro.generic.GenericRecord
import org.apache.kafka.common.serialization.{Deserializer, Serializer}
import org.apache.log4j.Logger
import org.codehaus.jackson.map.ObjectMapper
import java.util.Base64

import scala.util.Random

/**
 * A is the type passed to send and returned by receive; B is the type send yields and respond
 * takes.
 */
class Client[A, B](metadataUrl: String, user: String, token: String,
                   inSerializer: Serializer[A], inDeserializer: Deserializer[A],
                   outSerializer: Serializer[B], outDeserializer: Deserializer[B]) {

  private[this] val logger = Logger.getLogger(classOf[Client[A, B]])

  /**
   * Makes a blocking GET to metadataUrl with the X-Api-User header and reads five entries from the
   * JSON "data" object; only the first schema endpoint is kept, so an empty or absent schema list
   * throws here and aborts construction.
   */
  def discover: (util.List[String], String, util.List[String], util.List[String], util.List[String]) = {
    import com.twitter.finagle.http.Response
    import com.twitter.finagle.{Http, Name, Address}

    val url = new URL(metadataUrl)
    // A URL without an explicit port reports -1, so the scheme default is used, e.g. an https URL
    // with no port gives 443.
    val port = if (url.getPort < 0) url.getDefaultPort else url.getPort
    val addr = Address(url.getHost, port)

    type Rep = Response
    type Req = Request
    val req = RequestBuilder().url(url).addHeader("X-Api-User", user).buildGet()

    val service: Service[Req, Rep] = Http.client.newService(Name.bound(addr), "")
    // The one-off service is closed once the response future settles, whether it succeeded or
    // failed.
    val rspf: Future[Rep] = service(req) ensure {
      service.close()
    }

    // Blocks the constructing thread with no timeout and rethrows any transport failure.
    val rsp = Await.result(rspf)
    logger.info(s"discovery content: ${rsp.contentString}")

    // FIXME factor out metadata keys
    val mapper = new com.fasterxml.jackson.databind.ObjectMapper()
    val parsed: util.Map[String, Object] = mapper.readValue(rsp.contentString.getBytes, new TypeReference[util.Map[String, Object]]() {})

    val data = parsed.get("data").asInstanceOf[util.Map[String, Any]]
    val endpoints: util.List[String] = data.get("beaker_endpoints").asInstanceOf[util.List[String]]
    val schemaRegistryUrl: String = data.get("schema_endpoints").asInstanceOf[util.List[String]].get(0)
    val zookeeperEndpoints: util.List[String] = data.get("zookeeper_endpoints").asInstanceOf[util.List[String]]
    val kafkaZookeeperEndpoints: util.List[String] = data.get("kafka_zookeeper_endpoints").asInstanceOf[util.List[String]]
    val kafkaEndpoints: util.List[String] = data.get("kafka_endpoints").asInstanceOf[util.List[String]]

    (endpoints, schemaRegistryUrl, zookeeperEndpoints, kafkaZookeeperEndpoints, kafkaEndpoints)
  }

  /**
   * Discovery runs once per instance; every later field reads from this tuple.
   */
  private val discovered = discover
  val endpoints = discovered._1
  val schemaRegistryUrl = discovered._2
  val zookeeperEndpoints = discovered._3
  val kafkaZookeeperEndpoints = discovered._4
  val kafkaEndpoints = discovered._5

  import scala.collection.JavaConversions._
  def initZipkinTracing(topic: Option[String] = Some("zipkin")): Unit = {
    // The discovered Kafka endpoints are joined with commas to form the bootstrap server list for
    // the tracer.
    val servers = kafkaEndpoints.mkString(",")
    KafkaZipkinTracing.initTracing(servers, "streaming-library", topic = topic, sampleRate = Some(1))
  }

  val props = new Properties()
  // The Avro encoder and decoder below both take the registry URL from these properties.
  props.put("schema.registry.url", schemaRegistryUrl)

  val vprops = new VerifiableProperties(props)
  val encoder = new KafkaAvroEncoder(vprops)
  val decoder = new KafkaAvroDecoder(vprops)

  // These headers go into a static map shared by the whole JVM, so every registry request carries
  // them, and the last Client or ResultProducer constructed decides their values.
  RestUtils.DEFAULT_REQUEST_PROPERTIES.put("X-Api-User", user)
  RestUtils.DEFAULT_REQUEST_PROPERTIES.put("X-Api-Key", token)

  /**
   * Reads the /server.crt classpath resource, rejoins its lines with newlines, parses them as one
   * X.509 certificate, and stores it in an in-memory keystore that feeds both the key and trust
   * managers of a TLS context.
   */
  private[this] def mkSslCtx: SSLContext = {
    // trusts the certificate bundled as /server.crt
    val certificateSource = scala.io.Source.fromInputStream(getClass.getResourceAsStream("/server.crt"))
    val certificateString = try certificateSource.getLines().mkString("\n") finally certificateSource.close()
    val derInputStream = new ByteArrayInputStream(certificateString.getBytes())
    val certificateFactory = CertificateFactory.getInstance("X.509")
    val cert = certificateFactory.generateCertificate(derInputStream).asInstanceOf[X509Certificate]
    val alias = "alias"
    val trustStore = KeyStore.getInstance(KeyStore.getDefaultType)
    // Loading with null initializes an empty keystore; entries cannot be added before a load.
    trustStore.load(null)
    trustStore.setCertificateEntry(alias, cert)
    val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm)
    kmf.init(trustStore, null)
    val keyManagers = kmf.getKeyManagers
    val tmf = TrustManagerFactory.getInstance("X509")
    tmf.init(trustStore)
    val trustManagers = tmf.getTrustManagers
    val sslCtx = SSLContext.getInstance("TLS")
    sslCtx.init(keyManagers, trustManagers, null)
    sslCtx
  }

  /**
   * Built once and shared by every respond call, while each pooled client gets its own context
   * from mkSslCtx.
   */
  private[streaming] val defaultSslCtx = {
    mkSslCtx
  }

  private[streaming] val clients: Seq[(String, Service[Request, Response])] = {
    // Each endpoint becomes a "host:port" authority, e.g. an https endpoint on host h with no port
    // gives "h:443", and every client uses TLS whatever the scheme.
    endpoints.map(new URL(_)).map(url => url.getHost + ":" + (if (url.getPort < 0) url.getDefaultPort else url.getPort)).map { authority =>
      // TODO should use tls or not based on scheme from url
      val client = Http.client.withTransport.tls(mkSslCtx).newService(authority)
      (authority, client)
    }
  }

  def serializeMessage(message: MonarchMessage): Array[Byte] = {
    encoder.toBytes(message)
  }

  def send(topic: String, value: A): JFuture[_ <: B] = {
    // FIXME get this from somewhere
    randomUUID()
    val message = new MonarchMessage(
      "",
      "",
      0L,
      0L,
      0L,
      false)
    // The Avro-encoded key becomes the envelope's "k" field and the serialized value its "v";
    // Jackson writes byte arrays as base64 strings.
    val key: Array[Byte] = serializeMessage(message)
    val bytes: Array[Byte] = inSerializer.serialize("", value)
    val json = mkJson(topic, key, bytes)
    if(logger.isDebugEnabled) logger.debug(s"sending json ${json}")
    val req = Request(Methods.POST, "/")
    fillinAuthHeaders(req)
    req.contentString = json

    val promise = Promise[B]
    // Picks an endpoint uniformly at random on each call; an empty endpoint list makes nextInt(0)
    // throw before any request is made.
    val (authority, client) = clients(Random.nextInt(clients.size))
    // The Host header takes the authority up to its first colon, e.g. "h:443" gives "h".
    req.host = authority.substring(0, authority.indexOf(":"))
    val rep: Future[Response] = client(req)
    // Any exception while parsing or decoding the reply fails the promise instead of escaping the
    // callback; a reply without "v" yields a null string, and decoding it throws.
    rep onSuccess {response: Response => try {
      if(logger.isDebugEnabled) logger.debug(s"response from monarch: ${(response.statusCode, response.contentString)}")
      import com.fasterxml.jackson.databind.ObjectMapper
      val mapper = new ObjectMapper
      val parsed: util.Map[String, Object] = mapper.readValue(response.contentString, new TypeReference[util.Map[String, Object]]() {})
      if(logger.isDebugEnabled) logger.debug(s"parsed response: ${parsed.get("v")}")

      val base64Decoder = Base64.getDecoder
      val base64Encoded = parsed.get("v").asInstanceOf[String]
      val bytes = base64Decoder.decode(base64Encoded)
      promise.setValue(
        outDeserializer.deserialize("", bytes)
      )
    } catch { case e: Exception => promise.setException(e) }}
    // Transport failures are logged with the topic and value, then passed on to the caller's
    // future.
    rep onFailure { throwable: Throwable =>
      logger.error(s"sending to $topic with $value failed", throwable)
      promise.setException(throwable)
    }

    promise.toJavaFuture
  }

  private def fillinAuthHeaders(req: Request): Request = {
    // Uses add, so calling this twice on one request leaves duplicate header values.
    req.headerMap.add("X-Api-User", user)
    req.headerMap.add("X-Api-Key", token)
    req
  }

  /**
   * Decodes the key to find its callbackURL, posts an envelope built from that same key and the
   * serialized value to it over TLS, and returns the response body; a key that does not decode to
   * a record with callbackURL fails here.
   */
  def respond(key: Array[Byte], value: B): JFuture[_ <: String] = {
    // FIXME figure out the real topic to use
    val msg = decoder.fromBytes(key).asInstanceOf[GenericRecord]

    val topic = ""
    val json = mkJson(topic, key, outSerializer.serialize(topic, value))
    val url = new URL(msg.get("callbackURL").toString)
    // FIXME path + query may not be the best way to specify path
    val query = if (url.getQuery == null) "" else "?" + url.getQuery
    val req = Request(Methods.POST, url.getPath + query)
    fillinAuthHeaders(req)
    req.host = url.getHost
    req.content = Buf.Utf8(json)

    // Opens a fresh service for each call and closes it once the response settles.
    def post(url: URL): Future[Response] = {
      val port = if (url.getPort < 0) url.getDefaultPort else url.getPort
      val addr = com.twitter.finagle.Address(url.getHost, port)
      val service: Service[Request, Response] = Http.client.withTransport.tls(defaultSslCtx).newService(com.twitter.finagle.Name.bound(addr), "")
      service(req) ensure {
        service.close()
      }
    }

    val rep: Future[Response] = post(url)
    // TODO rework so we don't use side affects to get this done
    val traceInfo = extractTraceInfo(key)
    // When the key was sampled, the tracer annotation is submitted right after the request starts,
    // without waiting for the reply.
    traceInfo foreach {ti =>
      KafkaZipkinTracing.withServerTracer {tracer =>
        tracer.submitAnnotation("ss")
        // TODO there is some question of if submit will happen even if these lines are omitted
      }
      KafkaZipkinTracing.submitServerTracer() // FIXME only submit once. should be serverSent above
    }
    rep map { response => response.contentString } toJavaFuture
  }

  /**
   * Returns Some only when zipkinIsSampled is true; a null ID unboxes to 0 through
   * asInstanceOf[Long], so a missing parent span becomes Some(0), not None.
   */
  private[streaming] def extractTraceInfo(key: Array[Byte]) = {
    val msg = decoder.fromBytes(key).asInstanceOf[GenericRecord]
    if(logger.isDebugEnabled()) logger.debug(s"extracted monarch key ${msg}")
    if (msg.get("zipkinIsSampled").asInstanceOf[Boolean]) {
      def toOpt[T](t: T) = Option.apply(t)
      val traceInfo = new TraceInfo(toOpt(msg.get("zipkinTraceID").asInstanceOf[Long]), toOpt(msg.get("zipkinSpanID").asInstanceOf[Long]), true, toOpt(msg.get("zipkinParentSpanID").asInstanceOf[Long]))
      Some(traceInfo)
    } else None
  }

  def receive(key: Array[Byte], value: Array[Byte]): A =  {
    val traceInfo = extractTraceInfo(key)
    if(logger.isDebugEnabled()) logger.debug(s"on receive extracted trace info: $traceInfo")
    // Runs even when traceInfo is None; the server-received mark below is set only for sampled
    // keys.
    KafkaZipkinTracing.initServerFromTraceInfo(traceInfo, spanName = "kafka_rpc_call")
    traceInfo foreach { x => KafkaZipkinTracing.withServerTracer {st => st.setServerReceived()}}
    // FIXME figure out the real topic to use
    val topic = ""
    inDeserializer.deserialize(topic, value)
  }

  private[streaming] val jacksonMapper = new ObjectMapper
  /**
   * Produces {"t": topic, "k": key, "v": value} with the codehaus mapper, which base64-encodes
   * both byte arrays, while reply parsing uses the fasterxml mapper.
   */
  private[streaming] def mkJson(topic: String, key: Array[Byte], value: Array[Byte]): String = {
    // FIXME probably should create a class to serialize/deserialize to/from instead of using a map
    val container: util.Map[String, Object] = new util.HashMap[String, Object]()
    container.put("t", topic)
    container.put("k", key)
    container.put("v", value)
    jacksonMapper.writeValueAsString(container)
  }

  def close(): Unit = {
    // Closes only the pooled endpoint clients; the per-call services in discover and respond close
    // themselves.
    clients.foreach { case (_, client) => client.close() }
  }
}
