/*
 * Publishes already-serialized key and value byte arrays to a Kafka topic through one producer
 * created in the constructor, and puts the user and token headers into the shared schema registry
 * request properties. respond hands each record to the producer and returns its send future
 * without waiting.
 */
package net.calnolio.streaming

import java.util.Properties

import io.confluent.kafka.schemaregistry.client.rest.utils.RestUtils
import io.confluent.kafka.serializers.KafkaAvroEncoder
import kafka.utils.VerifiableProperties
import org.apache.kafka.clients.producer.{KafkaProducer, ProducerRecord}
import org.apache.kafka.common.serialization.ByteArraySerializer

class ResultProducer(bootstrapServers: String, schemaRegistryUrl: String, user: String, token: String) {
  val props = new Properties()
  props.put("bootstrap.servers", bootstrapServers)
  // Both serializers are byte-array pass-throughs, so callers must encode keys and values
  // themselves.
  props.put("value.serializer", classOf[ByteArraySerializer])
  props.put("key.serializer", classOf[ByteArraySerializer])
  props.put("schema.registry.url", schemaRegistryUrl)

  val producer = new KafkaProducer[Array[Byte], Array[Byte]](props)

  // This is the same static map Client writes to, so the most recently constructed instance
  // supplies these headers for every registry call.
  RestUtils.DEFAULT_REQUEST_PROPERTIES.put("X-Api-User", user)
  RestUtils.DEFAULT_REQUEST_PROPERTIES.put("X-Api-Key", token)

  val vprops = new VerifiableProperties(props)
  val encoder = new KafkaAvroEncoder(vprops)

  /**
   * Returns the producer's Java Future of record metadata; failures surface only when that future
   * is read.
   */
  def respond(topic: String, key: Array[Byte], value: Array[Byte]) = {
    val record = new ProducerRecord[Array[Byte], Array[Byte]](topic, key, value)
    producer.send(record)
  }

}
