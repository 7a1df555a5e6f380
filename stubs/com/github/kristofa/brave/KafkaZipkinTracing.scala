// Stand-in for KafkaZipkinTracing and TraceInfo, which no registry serves: a thin layer that hands on to
// the real Brave 3 library, whose spans go to a Kafka topic through its KafkaSpanCollector.
// Before initTracing, every call does nothing.
package com.github.kristofa.brave

import com.github.kristofa.brave.kafka.KafkaSpanCollector

case class TraceInfo(traceId: Option[Long], spanId: Option[Long], sampled: Boolean, parentSpanId: Option[Long])

object KafkaZipkinTracing {
  @volatile private var brave: Option[Brave] = None

  /** sampleRate is one in N new traces; None samples all. */
  def initTracing(servers: String, serviceName: String, topic: Option[String], sampleRate: Option[Int]): Unit = {
    val config = KafkaSpanCollector.Config.builder(servers).topic(topic.getOrElse("zipkin")).build()
    val collector = KafkaSpanCollector.create(config, new EmptySpanCollectorMetricsHandler)
    brave = Some(new Brave.Builder(serviceName).spanCollector(collector)
      .traceSampler(Sampler.create(1f / sampleRate.getOrElse(1))).build())
  }

  def initServerFromTraceInfo(traceInfo: Option[TraceInfo], spanName: String): Unit = withServerTracer { tracer =>
    traceInfo match {
      case Some(ti) => tracer.setStateCurrentTrace(ti.traceId.getOrElse(0L), ti.spanId.getOrElse(0L),
        ti.parentSpanId.map(Long.box).orNull, spanName)
      case None => tracer.clearCurrentSpan()
    }
  }

  def withServerTracer(f: ServerTracer => Unit): Unit = brave.foreach(b => f(b.serverTracer()))

  def submitServerTracer(): Unit = withServerTracer(_.setServerSend())
}
