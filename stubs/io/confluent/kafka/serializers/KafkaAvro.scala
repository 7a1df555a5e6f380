// Stand-in for Confluent's KafkaAvroEncoder and KafkaAvroDecoder, which Maven Central does not serve.
// Wire format: magic byte 0, the 4-byte schema id from the registry at `schema.registry.url`, then the
// Avro binary of the record. Every registry request carries the headers in RestUtils.DEFAULT_REQUEST_PROPERTIES.
package io.confluent.kafka.serializers

import java.io.ByteArrayOutputStream
import java.net.{HttpURLConnection, URL}
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap

import com.fasterxml.jackson.databind.ObjectMapper
import io.confluent.kafka.schemaregistry.client.rest.utils.RestUtils
import kafka.utils.VerifiableProperties
import org.apache.avro.Schema
import org.apache.avro.generic.{GenericDatumReader, GenericDatumWriter, GenericRecord, IndexedRecord}
import org.apache.avro.io.{DecoderFactory, EncoderFactory}
import org.apache.kafka.common.errors.SerializationException

import scala.collection.JavaConverters._

private[serializers] class SchemaRegistry(props: VerifiableProperties) {
  private val url = props.getString("schema.registry.url").stripSuffix("/")
  private val mapper = new ObjectMapper
  private val ids = new ConcurrentHashMap[Schema, Int]()
  private val schemas = new ConcurrentHashMap[Int, Schema]()

  private def request(method: String, path: String, body: Option[String]): String = {
    val connection = new URL(url + path).openConnection().asInstanceOf[HttpURLConnection]
    connection.setRequestMethod(method)
    RestUtils.DEFAULT_REQUEST_PROPERTIES.asScala.foreach { case (k, v) => connection.setRequestProperty(k, v) }
    body.foreach { b =>
      connection.setDoOutput(true)
      connection.setRequestProperty("Content-Type", "application/vnd.schemaregistry.v1+json")
      connection.getOutputStream.write(b.getBytes("UTF-8"))
    }
    if (connection.getResponseCode != 200)
      throw new SerializationException(s"schema registry answered ${connection.getResponseCode} to $method $path")
    val source = scala.io.Source.fromInputStream(connection.getInputStream, "UTF-8")
    try source.mkString finally source.close()
  }

  def register(schema: Schema): Int = ids.computeIfAbsent(schema, { s: Schema =>
    val body = mapper.writeValueAsString(java.util.Collections.singletonMap("schema", s.toString))
    mapper.readTree(request("POST", s"/subjects/${s.getFullName}/versions", Some(body))).get("id").asInt
  })

  def byId(id: Int): Schema = schemas.computeIfAbsent(id, { i: Int =>
    new Schema.Parser().parse(mapper.readTree(request("GET", s"/schemas/ids/$i", None)).get("schema").asText)
  })
}

class KafkaAvroEncoder(props: VerifiableProperties) {
  private val registry = new SchemaRegistry(props)

  /**
   * A null record throws here, and any value that is not an Avro record fails the cast.
   * Confluent's encoder instead returns null for null and also writes primitive values such as
   * strings.
   */
  def toBytes(record: Any): Array[Byte] = {
    val indexed = record.asInstanceOf[IndexedRecord]
    val out = new ByteArrayOutputStream()
    out.write(0)
    out.write(ByteBuffer.allocate(4).putInt(registry.register(indexed.getSchema)).array())
    val encoder = EncoderFactory.get().binaryEncoder(out, null)
    new GenericDatumWriter[IndexedRecord](indexed.getSchema).write(indexed, encoder)
    encoder.flush()
    out.toByteArray
  }
}

class KafkaAvroDecoder(props: VerifiableProperties) {
  private val registry = new SchemaRegistry(props)

  /**
   * Null bytes throw here, whereas Confluent's decoder returns null.
   */
  def fromBytes(bytes: Array[Byte]): AnyRef = {
    val buffer = ByteBuffer.wrap(bytes)
    if (buffer.get() != 0) throw new SerializationException("Unknown magic byte!")
    val schema = registry.byId(buffer.getInt())
    val decoder = DecoderFactory.get().binaryDecoder(bytes, 5, bytes.length - 5, null)
    new GenericDatumReader[GenericRecord](schema).read(null, decoder)
  }
}
