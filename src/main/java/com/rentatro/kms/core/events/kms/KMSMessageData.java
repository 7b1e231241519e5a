package com.rentatro.kms.core.events.kms;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.UninitializedMessageException;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class KMSMessageData {
    private static Descriptors.FileDescriptor descriptor;
    private static final Descriptors.Descriptor internal_static_KMSMessageData_Package_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_KMSMessageData_Package_fieldAccessorTable;

    public static void registerAllExtensions(ExtensionRegistry registry) {
        registerAllExtensions((ExtensionRegistryLite)registry);
    }

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    private KMSMessageData() {
    }

    static {
        descriptor = Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(new String[]{"\n\u0014KMSMessageData.proto\u0012\u000eKMSMessageData\"0\n\u0007Package\u0012\u0012\n\nmoduleName\u0018\u0001 \u0001(\t\u0012\u0011\n\teventData\u0018\u0002 \u0001(\tB#\n!com.kaiqitech.kms.core.events.kmsb\u0006proto3"}, new Descriptors.FileDescriptor[0]);
        internal_static_KMSMessageData_Package_descriptor = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(0);
        internal_static_KMSMessageData_Package_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_KMSMessageData_Package_descriptor, new String[]{"ModuleName", "EventData"});
    }

    public interface PackageOrBuilder extends MessageOrBuilder {
        String getModuleName();

        ByteString getModuleNameBytes();

        String getEventData();

        ByteString getEventDataBytes();
    }

    public static final class Package extends GeneratedMessageV3 implements KMSMessageData.PackageOrBuilder {
        private static final long serialVersionUID = 0L;
        public static final int MODULENAME_FIELD_NUMBER = 1;
        private volatile Object moduleName_;
        public static final int EVENTDATA_FIELD_NUMBER = 2;
        private volatile Object eventData_;
        private byte memoizedIsInitialized = -1;
        private static final KMSMessageData.Package DEFAULT_INSTANCE = new KMSMessageData.Package();
        private static final Parser<KMSMessageData.Package> PARSER = new AbstractParser<Package>() {
            public KMSMessageData.Package parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new KMSMessageData.Package(input, extensionRegistry);
            }
        };

        private Package(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private Package() {
            this.moduleName_ = "";
            this.eventData_ = "";
        }

        protected Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
            return new KMSMessageData.Package();
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        private Package(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            if (extensionRegistry == null) {
                throw new NullPointerException();
            } else {
                UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

                try {
                    boolean done = false;

                    while(!done) {
                        int tag = input.readTag();
                        switch(tag) {
                            case 0:
                                done = true;
                                break;
                            case 10:
                                this.moduleName_ = input.readStringRequireUtf8();
                                break;
                            case 18:
                                this.eventData_ = input.readStringRequireUtf8();
                                break;
                            default:
                                if (!this.parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                    done = true;
                                }
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    throw e.setUnfinishedMessage(this);
                } catch (UninitializedMessageException e) {
                    throw e.asInvalidProtocolBufferException().setUnfinishedMessage(this);
                } catch (IOException e) {
                    throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
                } finally {
                    this.unknownFields = unknownFields.build();
                    this.makeExtensionsImmutable();
                }

            }
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return KMSMessageData.internal_static_KMSMessageData_Package_descriptor;
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return KMSMessageData.internal_static_KMSMessageData_Package_fieldAccessorTable.ensureFieldAccessorsInitialized(KMSMessageData.Package.class, KMSMessageData.Package.Builder.class);
        }

        public String getModuleName() {
            Object ref = this.moduleName_;
            if (ref instanceof String) {
                return (String)ref;
            } else {
                ByteString bs = (ByteString)ref;
                String s = bs.toStringUtf8();
                this.moduleName_ = s;
                return s;
            }
        }

        public ByteString getModuleNameBytes() {
            Object ref = this.moduleName_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String)ref);
                this.moduleName_ = b;
                return b;
            } else {
                return (ByteString)ref;
            }
        }

        public String getEventData() {
            Object ref = this.eventData_;
            if (ref instanceof String) {
                return (String)ref;
            } else {
                ByteString bs = (ByteString)ref;
                String s = bs.toStringUtf8();
                this.eventData_ = s;
                return s;
            }
        }

        public ByteString getEventDataBytes() {
            Object ref = this.eventData_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String)ref);
                this.eventData_ = b;
                return b;
            } else {
                return (ByteString)ref;
            }
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            } else if (isInitialized == 0) {
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            if (!GeneratedMessageV3.isStringEmpty(this.moduleName_)) {
                GeneratedMessageV3.writeString(output, 1, this.moduleName_);
            }

            if (!GeneratedMessageV3.isStringEmpty(this.eventData_)) {
                GeneratedMessageV3.writeString(output, 2, this.eventData_);
            }

            this.unknownFields.writeTo(output);
        }

        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            } else {
                size = 0;
                if (!GeneratedMessageV3.isStringEmpty(this.moduleName_)) {
                    size += GeneratedMessageV3.computeStringSize(1, this.moduleName_);
                }

                if (!GeneratedMessageV3.isStringEmpty(this.eventData_)) {
                    size += GeneratedMessageV3.computeStringSize(2, this.eventData_);
                }

                size += this.unknownFields.getSerializedSize();
                this.memoizedSize = size;
                return size;
            }
        }

        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof KMSMessageData.Package)) {
                return super.equals(obj);
            } else {
                KMSMessageData.Package other = (KMSMessageData.Package)obj;
                if (!this.getModuleName().equals(other.getModuleName())) {
                    return false;
                } else if (!this.getEventData().equals(other.getEventData())) {
                    return false;
                } else {
                    return this.unknownFields.equals(other.unknownFields);
                }
            }
        }

        public int hashCode() {
            if (this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            } else {
                int hash = 41;
                hash = 19 * hash + getDescriptor().hashCode();
                hash = 37 * hash + 1;
                hash = 53 * hash + this.getModuleName().hashCode();
                hash = 37 * hash + 2;
                hash = 53 * hash + this.getEventData().hashCode();
                hash = 29 * hash + this.unknownFields.hashCode();
                this.memoizedHashCode = hash;
                return hash;
            }
        }

        public static KMSMessageData.Package parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static KMSMessageData.Package parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static KMSMessageData.Package parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static KMSMessageData.Package parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static KMSMessageData.Package parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static KMSMessageData.Package parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static KMSMessageData.Package parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static KMSMessageData.Package parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static KMSMessageData.Package parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static KMSMessageData.Package parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static KMSMessageData.Package parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static KMSMessageData.Package parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public KMSMessageData.Package.Builder newBuilderForType() {
            return newBuilder();
        }

        public static KMSMessageData.Package.Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static KMSMessageData.Package.Builder newBuilder(KMSMessageData.Package prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public KMSMessageData.Package.Builder toBuilder() {
            return this == DEFAULT_INSTANCE ? new KMSMessageData.Package.Builder() : (new KMSMessageData.Package.Builder()).mergeFrom(this);
        }

        protected KMSMessageData.Package.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            KMSMessageData.Package.Builder builder = new KMSMessageData.Package.Builder(parent);
            return builder;
        }

        public static KMSMessageData.Package getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<KMSMessageData.Package> parser() {
            return PARSER;
        }

        public Parser<KMSMessageData.Package> getParserForType() {
            return PARSER;
        }

        public KMSMessageData.Package getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends GeneratedMessageV3.Builder<KMSMessageData.Package.Builder> implements KMSMessageData.PackageOrBuilder {
            private Object moduleName_;
            private Object eventData_;

            public static final Descriptors.Descriptor getDescriptor() {
                return KMSMessageData.internal_static_KMSMessageData_Package_descriptor;
            }

            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return KMSMessageData.internal_static_KMSMessageData_Package_fieldAccessorTable.ensureFieldAccessorsInitialized(KMSMessageData.Package.class, KMSMessageData.Package.Builder.class);
            }

            private Builder() {
                this.moduleName_ = "";
                this.eventData_ = "";
                this.maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                this.moduleName_ = "";
                this.eventData_ = "";
                this.maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (KMSMessageData.Package.alwaysUseFieldBuilders) {
                }

            }

            public KMSMessageData.Package.Builder clear() {
                super.clear();
                this.moduleName_ = "";
                this.eventData_ = "";
                return this;
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return KMSMessageData.internal_static_KMSMessageData_Package_descriptor;
            }

            public KMSMessageData.Package getDefaultInstanceForType() {
                return KMSMessageData.Package.getDefaultInstance();
            }

            public KMSMessageData.Package build() {
                KMSMessageData.Package result = this.buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                } else {
                    return result;
                }
            }

            public KMSMessageData.Package buildPartial() {
                KMSMessageData.Package result = new KMSMessageData.Package(this);
                result.moduleName_ = this.moduleName_;
                result.eventData_ = this.eventData_;
                this.onBuilt();
                return result;
            }

            public KMSMessageData.Package.Builder clone() {
                return (KMSMessageData.Package.Builder)super.clone();
            }

            public KMSMessageData.Package.Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return (KMSMessageData.Package.Builder)super.setField(field, value);
            }

            public KMSMessageData.Package.Builder clearField(Descriptors.FieldDescriptor field) {
                return (KMSMessageData.Package.Builder)super.clearField(field);
            }

            public KMSMessageData.Package.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return (KMSMessageData.Package.Builder)super.clearOneof(oneof);
            }

            public KMSMessageData.Package.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return (KMSMessageData.Package.Builder)super.setRepeatedField(field, index, value);
            }

            public KMSMessageData.Package.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return (KMSMessageData.Package.Builder)super.addRepeatedField(field, value);
            }

            public KMSMessageData.Package.Builder mergeFrom(Message other) {
                if (other instanceof KMSMessageData.Package) {
                    return this.mergeFrom((KMSMessageData.Package)other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public KMSMessageData.Package.Builder mergeFrom(KMSMessageData.Package other) {
                if (other == KMSMessageData.Package.getDefaultInstance()) {
                    return this;
                } else {
                    if (!other.getModuleName().isEmpty()) {
                        this.moduleName_ = other.moduleName_;
                        this.onChanged();
                    }

                    if (!other.getEventData().isEmpty()) {
                        this.eventData_ = other.eventData_;
                        this.onChanged();
                    }

                    this.mergeUnknownFields(other.unknownFields);
                    this.onChanged();
                    return this;
                }
            }

            public final boolean isInitialized() {
                return true;
            }

            public KMSMessageData.Package.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                KMSMessageData.Package parsedMessage = null;

                try {
                    parsedMessage = (KMSMessageData.Package)KMSMessageData.Package.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (KMSMessageData.Package)e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        this.mergeFrom(parsedMessage);
                    }

                }

                return this;
            }

            public String getModuleName() {
                Object ref = this.moduleName_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString)ref;
                    String s = bs.toStringUtf8();
                    this.moduleName_ = s;
                    return s;
                } else {
                    return (String)ref;
                }
            }

            public ByteString getModuleNameBytes() {
                Object ref = this.moduleName_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String)ref);
                    this.moduleName_ = b;
                    return b;
                } else {
                    return (ByteString)ref;
                }
            }

            public KMSMessageData.Package.Builder setModuleName(String value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.moduleName_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public KMSMessageData.Package.Builder clearModuleName() {
                this.moduleName_ = KMSMessageData.Package.getDefaultInstance().getModuleName();
                this.onChanged();
                return this;
            }

            public KMSMessageData.Package.Builder setModuleNameBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    KMSMessageData.Package.checkByteStringIsUtf8(value);
                    this.moduleName_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public String getEventData() {
                Object ref = this.eventData_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString)ref;
                    String s = bs.toStringUtf8();
                    this.eventData_ = s;
                    return s;
                } else {
                    return (String)ref;
                }
            }

            public ByteString getEventDataBytes() {
                Object ref = this.eventData_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String)ref);
                    this.eventData_ = b;
                    return b;
                } else {
                    return (ByteString)ref;
                }
            }

            public KMSMessageData.Package.Builder setEventData(String value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.eventData_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public KMSMessageData.Package.Builder clearEventData() {
                this.eventData_ = KMSMessageData.Package.getDefaultInstance().getEventData();
                this.onChanged();
                return this;
            }

            public KMSMessageData.Package.Builder setEventDataBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    KMSMessageData.Package.checkByteStringIsUtf8(value);
                    this.eventData_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public final KMSMessageData.Package.Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return (KMSMessageData.Package.Builder)super.setUnknownFields(unknownFields);
            }

            public final KMSMessageData.Package.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return (KMSMessageData.Package.Builder)super.mergeUnknownFields(unknownFields);
            }
        }
    }
}
