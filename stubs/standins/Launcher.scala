// Launcher of the stand-ins for the servers that the library talks to. It starts a real ZooKeeper and a
// real Kafka broker (kafka_2.12) in-process on free ports, then the schema registry stand-in
// (SchemaRegistry.scala), the beaker gateway stand-in (Beaker.scala) and the metadata service stand-in
// below, and prints the metadata URL. The metadata port is its one argument (default 8080).
package standins

import java.net.InetSocketAddress
import java.nio.file.Files
import java.util.Properties

import com.fasterxml.jackson.databind.ObjectMapper
import com.twitter.finagle.{Http, ListeningServer, Service}
import com.twitter.finagle.http.{Request, Response, Status}
import com.twitter.util.{Await, Future}
import kafka.server.{KafkaConfig, KafkaServer}
import org.apache.kafka.common.network.ListenerName
import org.apache.kafka.common.security.auth.SecurityProtocol
import org.apache.kafka.common.utils.{Time, Utils}
import org.apache.zookeeper.server.{ServerCnxnFactory, ZooKeeperServer}

import scala.collection.JavaConverters._

object Launcher {
  def main(args: Array[String]): Unit = {
    val running = start(args.headOption.fold(8080)(_.toInt))
    sys.addShutdownHook(running.stop())
    println(running.metadataUrl)
    Await.ready(running.metadata)
  }

  def start(metadataPort: Int): Launcher = new Launcher(metadataPort)

  private[standins] def serve(port: Int, service: Service[Request, Response]): (ListeningServer, Int) = {
    val server = Http.server.serve(new InetSocketAddress("localhost", port), service)
    (server, server.boundAddress.asInstanceOf[InetSocketAddress].getPort)
  }

  private[standins] def json(status: Status, value: AnyRef): Future[Response] = {
    val response = Response(status)
    response.setContentTypeJson()
    response.contentString = new ObjectMapper().writeValueAsString(value)
    Future.value(response)
  }
}

class Launcher(metadataPort: Int) {
  private val dir = Files.createTempDirectory("standins")
  private val zookeeper = new ZooKeeperServer(dir.resolve("zk").toFile, dir.resolve("zk").toFile, 500)
  private val zookeeperFactory = ServerCnxnFactory.createFactory(new InetSocketAddress("localhost", 0), 100)
  zookeeperFactory.startup(zookeeper)
  val zookeeperEndpoint = s"localhost:${zookeeperFactory.getLocalPort}"

  private val kafkaProps = new Properties()
  kafkaProps.put("broker.id", "0")
  kafkaProps.put("zookeeper.connect", zookeeperEndpoint)
  kafkaProps.put("listeners", "PLAINTEXT://localhost:0")
  kafkaProps.put("log.dirs", dir.resolve("kafka").toString)
  // Kafka's default replication factor of 3 for the offsets topic is lowered to 1 here, to match
  // the one broker this launcher runs.
  kafkaProps.put("offsets.topic.replication.factor", "1")
  // Kafka waits 3000 ms by default before the first rebalance of a new consumer group; setting 0
  // hands partitions to consumers at once.
  kafkaProps.put("group.initial.rebalance.delay.ms", "0")
  kafkaProps.put("auto.create.topics.enable", "true")
  private val kafka = new KafkaServer(KafkaConfig.fromProps(kafkaProps), Time.SYSTEM, None, false)
  kafka.startup()
  val kafkaEndpoint = s"localhost:${kafka.boundPort(ListenerName.forSecurityProtocol(SecurityProtocol.PLAINTEXT))}"

  private val (registry, registryPort) = Launcher.serve(0, new SchemaRegistry().service)
  val schemaRegistryUrl = s"http://localhost:$registryPort"
  private val beaker = new Beaker(schemaRegistryUrl, kafkaEndpoint)

  private val endpoints = Map(
    "beaker_endpoints" -> List(s"https://localhost:${beaker.port}"),
    "schema_endpoints" -> List(schemaRegistryUrl),
    "zookeeper_endpoints" -> List(zookeeperEndpoint),
    "kafka_zookeeper_endpoints" -> List(zookeeperEndpoint),
    "kafka_endpoints" -> List(kafkaEndpoint)).mapValues(_.asJava).asJava
  private[standins] val (metadata, port) = Launcher.serve(metadataPort, Service.mk[Request, Response] { req =>
    if (req.path == "/metadata") Launcher.json(Status.Ok, Map("data" -> endpoints).asJava)
    else Future.value(Response(Status.NotFound))
  })
  val metadataUrl = s"http://localhost:$port/metadata"

  def stop(): Unit = {
    Await.result(metadata.close().join(registry.close()))
    beaker.close()
    kafka.shutdown()
    kafka.awaitShutdown()
    zookeeperFactory.shutdown()
    zookeeper.shutdown()
    Utils.delete(dir.toFile)
  }
}
