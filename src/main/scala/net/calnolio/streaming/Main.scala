/*
 * Runs a command-line round trip over one topic: each argument after the fourth is sent through
 * Client, while a background thread reads the topic's raw records, decodes each with receive and
 * answers with its upper-cased text via respond. The main thread blocks on each reply in argument
 * order and prints it, then stops the worker, consumer and client.
 */
package net.calnolio.streaming

import java.time.Duration
import java.util.Properties

import org.apache.kafka.clients.consumer.KafkaConsumer
import org.apache.kafka.common.serialization.{ByteArrayDeserializer, StringDeserializer, StringSerializer}

import scala.collection.JavaConversions._

/** The example: plays both the caller and the worker on one topic, and prints each reply. */
object Main {

    def main(args: Array[String]) {
        // Five arguments are needed so at least one message follows the four settings.
        if (args.length < 5) {
            System.err.println("usage: Main <metadataUrl> <user> <token> <topic> <message>...")
            sys.exit(1)
        }
        val Array(metadataUrl, user, token, topic) = args.take(4)
        val client = new Client[String, String](metadataUrl, user, token,
            new StringSerializer, new StringDeserializer, new StringSerializer, new StringDeserializer)
        client.initZipkinTracing()

        val props = new Properties()
        props.put("bootstrap.servers", client.kafkaEndpoints.mkString(","))
        props.put("group.id", "streaming-example")
        // Without a committed offset, reading from the earliest record keeps messages sent before
        // partition assignment from being skipped.
        props.put("auto.offset.reset", "earliest")
        val consumer = new KafkaConsumer[Array[Byte], Array[Byte]](props, new ByteArrayDeserializer, new ByteArrayDeserializer)
        consumer.subscribe(List(topic))
        // Volatile so the worker thread sees the main thread's stop request.
        @volatile var running = true
        val worker = new Thread(() => while (running) {
            consumer.poll(Duration.ofMillis(100)).foreach { record =>
                client.respond(record.key, client.receive(record.key, record.value).toUpperCase)
            }
        })
        worker.start()

        // Array map is eager, so every send is issued before the first blocking get.
        args.drop(4).map(client.send(topic, _)).foreach(reply => println(reply.get))
        running = false
        // KafkaConsumer is not thread-safe, so it is closed only after the polling thread has
        // exited.
        worker.join()
        consumer.close()
        client.close()
        sys.exit(0)
    }
}
