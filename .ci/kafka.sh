#!/usr/bin/env bash
# Starts a one-node Kafka broker (KRaft) on localhost:9092 from the served jars, for the invoked
# logs of AopInvokedLogFilter (topic aioplog); "kafka.sh stop" stops it. KAFKA_HOME: its files.
set -e
KAFKA_HOME=${KAFKA_HOME:-/tmp/log4x-kafka}
if [ "$1" = stop ]; then kill "$(cat "$KAFKA_HOME/pid")"; exit 0; fi
cd "$(dirname "$0")"
mkdir -p "$KAFKA_HOME"
[ -d "$KAFKA_HOME/libs" ] || mvn -B -q -f kafka-pom.xml dependency:copy-dependencies -DoutputDirectory="$KAFKA_HOME/libs"
cat > "$KAFKA_HOME/server.properties" <<PROPS
process.roles=broker,controller
node.id=1
controller.quorum.voters=1@localhost:9093
listeners=PLAINTEXT://localhost:9092,CONTROLLER://localhost:9093
controller.listener.names=CONTROLLER
log.dirs=$KAFKA_HOME/data
offsets.topic.replication.factor=1
transaction.state.log.replication.factor=1
group.initial.rebalance.delay.ms=0
PROPS
CP="$KAFKA_HOME/libs/*"
[ -d "$KAFKA_HOME/data" ] || java -cp "$CP" kafka.tools.StorageTool format -t "$(java -cp "$CP" kafka.tools.StorageTool random-uuid)" -c "$KAFKA_HOME/server.properties"
nohup java -Xmx512m -cp "$CP" kafka.Kafka "$KAFKA_HOME/server.properties" > "$KAFKA_HOME/kafka.log" 2>&1 &
echo $! > "$KAFKA_HOME/pid"
for i in $(seq 60); do (echo > /dev/tcp/localhost/9092) 2>/dev/null && { echo "kafka broker up on localhost:9092"; exit 0; }; sleep 1; done
echo "kafka broker did not start, see $KAFKA_HOME/kafka.log"; exit 1
