/*
 * Tests AopInvokedLogFilter.postprocess on contexts built from AbilityControlTest.context, reading
 * the finished trace from captured standard output and the rows it writes. A successful context
 * must yield the invoked-log row and the trace's business fields. A failed one must write one
 * error-log row. main is then run, and the topic's partition 0 is read from its beginning until
 * both the sample record of main and the failed context's record appear, or thirty seconds pass.
 * The Kafka part is skipped when no broker answers and the CI variable is unset.
 */
package com.jalnovia.openplatform.abilityctl.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalnovia.openplatform.abilityctl.AbilityControlTest;
import com.jalnovia.openplatform.abilityctl.AopContext;
import com.jalnovia.openplatform.common.exception.AopException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.time.Duration;
import java.util.Collections;
import java.util.Properties;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.TopicPartition;
import org.junit.Assume;
import org.junit.Test;

/**
 * The invoked-log filter: the record built from the context, the trace's business
 * fields, and the record on Kafka's topic aioplog (with a broker on localhost:9092; CI starts one).
 */
public class AopInvokedLogFilterTest {

	private static String postprocess(AopContext ctx, Exception e) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			// postprocess returns false for both the successful and the failed contexts here.
			assertFalse(new AopInvokedLogFilter().postprocess(ctx, e));
		} finally {
			System.setOut(stdout);
		}
		return out.toString("UTF-8");
	}

	private static AopContext context(String respCode) {
		AopContext ctx = AbilityControlTest.context("10002", "OPERATOR_QUERY", "admin");
		ctx.setContent("{\"REQUEST\":{\"BUSIPARAMS\":{\"OP_CODE\":\"admin\",\"BILL_ID\":\"13800000000\"}}}");
		ctx.setSessionId("S-" + System.nanoTime());
		// The transaction serial equals the session id, so the error-log row can be found by
		// TRANSC_SERIAL.
		ctx.setTranscSerial(ctx.getSessionId());
		ctx.setProcessDate(String.valueOf(System.currentTimeMillis()));
		ctx.setRespCode(respCode);
		return ctx;
	}

	@Test
	public void postprocessRecordsTheInvocationAndSendsItToKafka() throws Exception {
		AopContext ok = context("00000");
		String trace = postprocess(ok, null);
		// opCode comes from operId 9001, serialNo from BILL_ID, and respCode 00000 shows as
		// retCode Y.
		assertTrue(trace, trace.contains("bizId=" + ok.getBusiSerial() + ", opCode=9001, serialNo=13800000000, retCode=Y"));
		assertTrue(trace, trace.contains("transactionId=" + ok.getSessionId()) && trace.contains("FlowName=query operators by code"));
		assertEquals("S", AbilityControlTest.column("SELECT RESULT FROM AOP_ABILITY_INVOKED_LOG WHERE SESSION_ID = ?", ok.getSessionId()));

		AopContext failed = context("30509");
		// refused before its chain ran: no process date
		failed.setProcessDate(null);
		postprocess(failed, new AopException(30509L, "调用能力流程出错"));
		// Exactly one error-log row holds both the code and the message of the exception.
		assertEquals(1L, ((Number) AbilityControlTest.column("SELECT COUNT(*) FROM AOP_SRV_ERROR_LOG WHERE TRANSC_SERIAL = ?"
				+ " AND RET_CODE = '30509' AND ERROR_INFO LIKE '%调用能力流程出错%'", failed.getSessionId())).longValue());

		// main runs before the broker probe, so it runs even when the rest is skipped.
		AopInvokedLogFilter.main(new String[0]);
		boolean broker;
		// A plain TCP connect is the broker probe; any failure means no broker.
		try (Socket socket = new Socket("localhost", 9092)) {
			broker = true;
		} catch (Exception e) {
			broker = false;
		}
		Assume.assumeTrue("no Kafka broker on localhost:9092", broker || System.getenv("CI") != null);
		Properties props = new Properties();
		props.put("bootstrap.servers", "localhost:9092");
		props.put("key.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
		props.put("value.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
		// The failed context's busiSerial shows up in the record as SERIAL_ID.
		String wanted = "\"SERIAL_ID\":\"" + failed.getBusiSerial() + "\"";
		boolean sample = false, record = false;
		try (KafkaConsumer<String, String> consumer = new KafkaConsumer<String, String>(props)) {
			TopicPartition partition = new TopicPartition(AopInvokedLogFilter.topic, 0);
			consumer.assign(Collections.singletonList(partition));
			// assign with a seek to the beginning reads the partition without a consumer group, so
			// records sent before this point are seen.
			consumer.seekToBeginning(Collections.singletonList(partition));
			// The loop stops when both records are found or the deadline passes; each poll waits
			// up to 500 ms.
			for (long end = System.currentTimeMillis() + 30000; !(sample && record) && System.currentTimeMillis() < end;) {
				for (ConsumerRecord<String, String> r : consumer.poll(Duration.ofMillis(500))) {
					// The flags only ever turn on, so a record seen in an earlier poll stays
					// counted.
					sample |= r.value().contains("\"NOTES\":\"TEST1\"");
					record |= r.value().contains(wanted) && r.value().contains("\"brzRcdCollection\":\"BS_SRV_LOG\"");
				}
			}
		}
		assertTrue("sample record of main on aioplog", sample);
		assertTrue("invoked-log record on aioplog", record);
	}
}
